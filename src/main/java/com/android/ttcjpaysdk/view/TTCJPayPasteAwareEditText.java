/*
 * Edit text that lets a listener veto clipboard pastes made from the text context menu.
 * onTextContextMenuItem intercepts only the paste action and reads the first item of the primary
 * clip as text. When a listener is set and that text exists, it passes the text to the listener,
 * whose answer decides whether the default paste runs.
 */
package com.android.ttcjpaysdk.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * 可通过 PasteListener 决定是否允许粘贴的输入框
 */
public class TTCJPayPasteAwareEditText extends AppCompatEditText {

    public interface PasteListener {
        /**
         * Return true to let the paste go ahead, or false to block it.
         */
        boolean onPaste(String content);
    }

    private PasteListener pasteListener;


    public TTCJPayPasteAwareEditText(Context context) {
        super(context);
    }

    public TTCJPayPasteAwareEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TTCJPayPasteAwareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // A missing clipboard service, an empty clip or an item without text all fall through
            // to the normal paste.
            ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();

            if (clip != null) {
                ClipData.Item pastedItem = clip.getItemCount() > 0 ? clip.getItemAt(0) : null;
                String pastedText = pastedItem == null || pastedItem.getText() == null ? null : pastedItem.getText().toString();

                // 检查是否有注册的 PasteListener
                if (pasteListener != null && pastedText != null) {
                    // 由 PasteListener 决定是否允许粘贴
                    if (pasteListener.onPaste(pastedText)) {
                        // 如果 PasteListener 允许粘贴，调用父类方法
                        return super.onTextContextMenuItem(id);
                    } else {
                        // 如果 PasteListener 不允许粘贴，不执行粘贴操作
                        return false;
                    }
                }
            }
        }

        // 如果不是粘贴操作，或者没有注册 PasteListener，调用父类方法
        return super.onTextContextMenuItem(id);
    }

    /**
     * Passing null removes the veto, so pastes behave as normal.
     */
    public void setOnPasteListener(PasteListener pasteListener) {
        this.pasteListener = pasteListener;
    }

}
