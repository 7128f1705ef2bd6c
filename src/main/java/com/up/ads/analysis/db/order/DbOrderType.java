package com.up.ads.analysis.db.order;

/**
 * Kinds of database work; consecutive inserts share one transaction.
 */
public enum DbOrderType {
    ALYDBOrderTypeInsertData,
    ALYDBOrderTypeQueryData,
    ALYDBOrderTypeExeVoidCall,
    ALYDBOrderTypeUpdateData,
    ALYDBOrderTypeResetSendState,
    ALYDBOrderTypeDeleteData
}
