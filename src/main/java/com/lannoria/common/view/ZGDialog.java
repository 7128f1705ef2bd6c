/*
 * Builds the SDK's custom alert dialogs in two styles. `Builder` collects text, listeners and
 * flags into an `AlertParams`. It then creates a platform `AlertDialog` with cancel and back-key
 * handling and shows it. Only after the dialog is showing does it run `apply` (the standard
 * layout) or `applyGame` (the game layout) to fill views by id. Because the view ids come from
 * layouts that exist once the dialog is showing, the apply step has to follow `show()`.
 * `showStyle` picks between the two styles.
 */
package com.lannoria.common.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lannoria.common.view.widget.StrokeGradientTextView;
import com.lannoria.zgsdk.R;
import com.melrevo.annotation.Keep;

@Keep
public class ZGDialog {
    /**
     * Holds everything the builder collects, plus the shown dialog, so that button click handlers
     * can dismiss or cancel it later.
     */
    public static class AlertParams {
        private final Context mContext;

        public int mLayoutResID = 0;
        public boolean mCancelButtonGone;
        public View.OnClickListener mCancelButtonListener;
        public View.OnClickListener mPositiveButtonListener;
        public CharSequence mPositiveButtonText;
        public View.OnClickListener mNegativeButtonListener;
        public CharSequence mNegativeButtonText;
        public View.OnClickListener mNeutralButtonListener;
        public CharSequence mNeutralButtonText;
        public OnCancelListener mOnCancelListener;
        public CharSequence mTitle;
        public CharSequence mMessage;
        public boolean mCancelable = true;
        public AlertDialog mDialog;
        /**
         * `mCancel` is the touch-outside flag passed to `setCanceledOnTouchOutside`. It is
         * separate from `mCancelable`, which controls the back key and programmatic cancel.
         */
        public boolean mCancel = true;
        /**
         * `mDismissable` lets any button close the dialog after its listener runs.
         * `mCancelDismissable` only lets the close icon do so, and it closes with `cancel()`
         * instead.
         */
        public boolean mDismissable = true;
        public boolean mCancelDismissable = true;
        /**
         * Increased on every `set*Button` call, so calling the same setter twice counts as two
         * buttons. Only the values 1 and 2 lay out the button panel.
         */
        public int mButtonCount;

        // 更多支付方式入口
        public View.OnClickListener mMorePayTypeListener;
        public boolean mShowMorePayType;
        /**
         * Set only by `apply` or `applyGame`, so `showMoreInfoView` has an effect only after one
         * of them has run.
         */
        TextView tvMorePayType;

        public AlertParams(Context context) {
            mContext = context;
        }

        /**
         * Fills the standard layout from the collected params. This must run after the dialog is
         * shown, because the views are looked up by id on the dialog.
         */
        public void apply(AlertDialog dialog) {
            mDialog = dialog;
            if (!TextUtils.isEmpty(mTitle)) {
                ((TextView) mDialog.findViewById(R.id.alertTitle)).setText(mTitle);
            }
            if (!TextUtils.isEmpty(mMessage)) {
                TextView tv = (TextView) mDialog.findViewById(R.id.message);
                tv.setText(mMessage);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }

            mDialog.findViewById(R.id.ivFinish).setVisibility(mCancelButtonGone ? View.GONE
                    : View.VISIBLE);

            // Two buttons put negative on button2 and positive on button3. One button uses
            // the text and listener of whichever set*Button call was made.
            if (mButtonCount == 2) {
                mDialog.findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
                setButton(R.id.button2, mNegativeButtonText, mNegativeButtonListener);
                setButton(R.id.button3, mPositiveButtonText, mPositiveButtonListener);
            } else if (mButtonCount == 1) {
                mDialog.findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
                // One button takes the first role that has text or a listener, checked in the
                // order positive, negative, neutral. For example, a sole `setNeutralButton` call
                // fails both checks and lands on `button1` as the neutral button.
                if (isSet(mPositiveButtonText, mPositiveButtonListener)) {
                    setButton(R.id.button1, mPositiveButtonText, mPositiveButtonListener);
                } else if (isSet(mNegativeButtonText, mNegativeButtonListener)) {
                    setButton(R.id.button1, mNegativeButtonText, mNegativeButtonListener);
                } else {
                    setButton(R.id.button1, mNeutralButtonText, mNeutralButtonListener);
                }
            }

            // Passing null text leaves the close icon without a `Button` cast. Only its click
            // behaviour is wired.
            setButton(R.id.ivFinish, null, mCancelButtonListener);
            tvMorePayType = (TextView) mDialog.findViewById(R.id.morePayType);
            if (mShowMorePayType && tvMorePayType != null){
                // Adds the underline flag to the paint's existing flags instead of replacing them.
                tvMorePayType.getPaint().setFlags(tvMorePayType.getPaintFlags() | Paint. UNDERLINE_TEXT_FLAG ); //下划线
                tvMorePayType.setVisibility(View.VISIBLE);
                tvMorePayType.setOnClickListener(mMorePayTypeListener);
            }
        }

        /**
         * Game-style counterpart of `apply`. It installs its own content view, so it works with a
         * dialog created without a custom view.
         */
        public void applyGame(AlertDialog dialog) {
            mDialog = dialog;
            // A layout id of 0 means the default game layout.
            mDialog.setContentView(mLayoutResID == 0 ? R.layout.cy_dialog_game : mLayoutResID);
            if (!TextUtils.isEmpty(mTitle)) {
                ((TextView) mDialog.findViewById(R.id.tv_title)).setText(mTitle);
            }
            if (!TextUtils.isEmpty(mMessage)) {
                TextView tv = (TextView) mDialog.findViewById(R.id.contentPanel);
                tv.setText(mMessage);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }

            mDialog.findViewById(R.id.iv_finish).setVisibility(mCancelButtonGone ? View.GONE
                    : View.VISIBLE);

            // Unlike `apply`, two buttons here put positive on `button1` and negative on
            // `button2`, inside the extra `buttonPanel1`. A single button uses `button0`.
            if (mButtonCount == 2) {
                mDialog.findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
                mDialog.findViewById(R.id.buttonPanel1).setVisibility(View.VISIBLE);
                setGtvButton(R.id.button1, mPositiveButtonText, mPositiveButtonListener);
                setGtvButton(R.id.button2, mNegativeButtonText, mNegativeButtonListener);
            } else if (mButtonCount == 1) {
                mDialog.findViewById(R.id.buttonPanel).setVisibility(View.VISIBLE);
                mDialog.findViewById(R.id.button0).setVisibility(View.VISIBLE);
                if (isSet(mPositiveButtonText, mPositiveButtonListener)) {
                    setGtvButton(R.id.button0, mPositiveButtonText, mPositiveButtonListener);
                } else if (isSet(mNegativeButtonText, mNegativeButtonListener)) {
                    setGtvButton(R.id.button0, mNegativeButtonText, mNegativeButtonListener);
                } else {
                    setGtvButton(R.id.button0, mNeutralButtonText, mNeutralButtonListener);
                }
            }

            setGtvButton(R.id.iv_finish, null, mCancelButtonListener);
            tvMorePayType = (TextView) mDialog.findViewById(R.id.morePayType);
            if (mShowMorePayType && tvMorePayType != null){
                tvMorePayType.setVisibility(View.VISIBLE);
                tvMorePayType.setOnClickListener(mMorePayTypeListener);
            }
        }

        /**
         * Makes the view visible, then wraps the caller's listener so that a click runs it first
         * and then closes the dialog if the dismiss flags allow.
         */
        public void setButton(final int whichButton, CharSequence text,
                              final View.OnClickListener listener) {
            final View button = mDialog.findViewById(whichButton);
            // setVisibility is applied to every id passed here. ivFinish stays GONE when
            // mCancelButtonGone is set.
            button.setVisibility(whichButton == R.id.ivFinish && mCancelButtonGone ? View.GONE
                    : View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    // The close icon closes when `mCancelDismissable` is set, other buttons when
                    // `mDismissable` is set. For example, with `mDismissable` false and
                    // `mCancelDismissable` true, the close icon still cancels while other buttons
                    // keep the dialog open.
                    if ((whichButton == R.id.ivFinish && mCancelDismissable) || mDismissable) {
                        if (whichButton != R.id.ivFinish) {
                            mDialog.dismiss();
                        } else {
                            // `cancel()` rather than `dismiss()`, so the `OnCancelListener`
                            // installed in `create` runs for the close icon.
                            mDialog.cancel();
                        }
                    }
                }
            });

            // Empty or null text keeps the layout's own label. Any id given text here must be a
            // `Button`.
            if (!TextUtils.isEmpty(text)) {
                ((Button) button).setText(text);
            }
        }

        /**
         * Same click and close rules as `setButton`, for the game layout's ids. Unlike
         * `setButton`, it does not change visibility, and it casts to `StrokeGradientTextView`
         * when text is given.
         */
        public void setGtvButton(final int whichButton, CharSequence text,
                                 final View.OnClickListener listener) {
            final View button = mDialog.findViewById(whichButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                    if ((whichButton == R.id.iv_finish && mCancelDismissable) || mDismissable) {
                        if (whichButton != R.id.iv_finish) {
                            mDialog.dismiss();
                        } else {
                            mDialog.cancel();
                        }
                    }

                }
            });

            if (!TextUtils.isEmpty(text)) {
                ((StrokeGradientTextView) button).setText(text);
            }
        }

        /**
         * Shows the more-pay-type entry later, even when `mShowMorePayType` was false at apply
         * time. Before any apply it does nothing.
         */
        public void showMoreInfoView() {
            if (tvMorePayType != null) {
                tvMorePayType.setVisibility(View.VISIBLE);
                tvMorePayType.setOnClickListener(mMorePayTypeListener);
            }
        }

        /**
         * A role counts as set if it has either a label or a listener, even when the other is
         * null.
         */
        private static boolean isSet(CharSequence text, View.OnClickListener listener) {
            return text != null || listener != null;
        }
    }

    /**
     * Each setter writes into one `AlertParams` and returns this. Every create or show call builds
     * a new `AlertDialog` from those same params.
     */
    public static class Builder {
        private final AlertParams P;

        public Builder(Context context) {
            P = new AlertParams(context);
        }

        public Builder setLayoutResID(int layoutResID) {
            P.mLayoutResID = layoutResID;
            return this;
        }

        public Builder setCancelButtonListener(View.OnClickListener listener) {
            P.mCancelButtonListener = listener;
            return this;
        }

        public Builder setCancelButtonGone(
                boolean goneFlag) {
            P.mCancelButtonGone = goneFlag;
            return this;
        }

        public Builder setPositiveButton(int textId,
                                         View.OnClickListener listener) {
            // Resource ids are resolved to text at once, through the context given to the
            // constructor.
            return setPositiveButton(P.mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text,
                                         View.OnClickListener listener) {
            P.mButtonCount++;
            P.mPositiveButtonText = text;
            P.mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId,
                                         View.OnClickListener listener) {
            return setNegativeButton(P.mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text,
                                         View.OnClickListener listener) {
            P.mButtonCount++;
            P.mNegativeButtonText = text;
            P.mNegativeButtonListener = listener;
            return this;
        }

        public Builder setNeutralButton(int textId,
                                        View.OnClickListener listener) {
            return setNeutralButton(P.mContext.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text,
                                        View.OnClickListener listener) {
            P.mButtonCount++;
            P.mNeutralButtonText = text;
            P.mNeutralButtonListener = listener;
            return this;
        }

        public Builder setTitle(int resId) {
            P.mTitle = P.mContext.getText(resId);
            return this;
        }

        public Builder setTitle(CharSequence cs) {
            P.mTitle = cs;
            return this;
        }

        public Builder setMessage(int textId) {
            P.mMessage = P.mContext.getText(textId);
            return this;
        }

        public Builder setMessage(CharSequence text) {
            P.mMessage = text;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener onCancelListener) {
            P.mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            P.mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancelable) {
            P.mCancel = cancelable;
            return this;
        }

        public Builder setDismissable(boolean cancelable) {
            P.mDismissable = cancelable;
            return this;
        }

        public AlertDialog create() {
            return create(new AlertDialog.Builder(P.mContext));
        }

        /**
         * A `resId` of 0 inflates the default standard layout. Any other id replaces it and must
         * contain the ids that `apply` looks up.
         */
        public AlertDialog create(int resId) {
            AlertDialog.Builder builder = new AlertDialog.Builder(P.mContext);
            builder.setView(LayoutInflater.from(P.mContext).inflate(
                    resId == 0 ? R.layout.cy_dialog : resId, null));
            return create(builder);
        }

        public AlertDialog create(AlertDialog.Builder bld) {
            AlertDialog dialog = bld.create();
            // Called before `show()`, because a window feature has to be requested before the
            // dialog's content is installed.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(P.mCancelable);
            dialog.setCanceledOnTouchOutside(P.mCancel);
            dialog.setOnCancelListener(P.mOnCancelListener);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Back is consumed, and the close listener is called with a null view,
                        // only when the close icon may not cancel and a close listener exists.
                        // Otherwise returning false leaves the back key to the dialog's own cancel
                        // handling.
                        if (!P.mCancelDismissable && P.mCancelButtonListener != null) {
                            P.mCancelButtonListener.onClick(null);
                            return true;
                        }
                    }
                    return false;
                }
            });
            return dialog;
        }

        /**
         * 支付页面显示更多信息。
         * 需在show方法之前调用，才能进行显示
         */
        public Builder setMorePayType(boolean showMorePayType, View.OnClickListener listener) {
            P.mMorePayTypeListener = listener;
            P.mShowMorePayType = showMorePayType;
            return this;
        }

        public AlertDialog show() {
            return show(0);
        }

        public AlertDialog show(int resId) {
            // The order is create, then `show()`, then `apply`. Filling the views before showing
            // would fail because the lookups by id need the layout to be installed.
            final AlertDialog dialog = create(resId);
            dialog.show();
            P.apply(dialog);
            return dialog;
        }

        public AlertDialog showStyle(int style) {
            // Style 0 selects the game layout. Any other value selects the standard layout with
            // the default view.
            if (style == 0) {
                return showGame();
            } else {
                return show();
            }
        }

        public AlertDialog showGame() {
            // The dialog is created with no custom view, because `applyGame` sets the content
            // itself after showing.
            AlertDialog dialog = create();
            dialog.show();
            P.applyGame(dialog);
            return dialog;
        }
    }
}
