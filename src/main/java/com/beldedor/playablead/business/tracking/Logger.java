package com.beldedor.playablead.business.tracking;

/** business.log.Logger under the name this package imports. */
public class Logger extends com.beldedor.playablead.business.log.Logger {
    private Logger() {
    }
}
