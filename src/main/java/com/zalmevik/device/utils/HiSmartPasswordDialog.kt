/*
 * Builds a modal password-entry dialog from chained settings, with a title, a message, a text
 * field, a show-password checkbox and two buttons. Callers set options on the nested Builder and
 * then call create(). create() inflates the layout and hides the title, message and field when
 * their texts are empty. It then wires the checkbox, the text watcher and the button clicks, and
 * returns the dialog. The button listeners receive the field's trimmed text. Every option must be
 * set before create(), because create() reads the builder's fields once.
 */
package com.zalmevik.device.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.text.Selection
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.zalmevik.baseutils.Common
import com.zalmevik.baseutils.view.NoEmojiEditText
import com.zalmevik.baseutils.view.RtlCheckBox
import com.zalmevik.device.R
import pers.victor.ext.addTextChangedListener
import pers.victor.ext.findColor
import pers.victor.ext.getDp
import pers.victor.ext.gone
import pers.victor.ext.inflate
import pers.victor.ext.no
import pers.victor.ext.visiable
import pers.victor.ext.yes

/**
 * Uses the CustomDialog style. Its only state beyond the base Dialog is the inflated view that
 * create() stores.
 */
class HiSmartPasswordDialog(context: Context) : Dialog(context, R.style.CustomDialog) {

    /**
     * Set by Builder.create() to the inflated layout, so callers can reach the field, checkbox and
     * buttons after creation. It stays null for a dialog made directly with the constructor.
     */
    var dialogView: View? = null

    /**
     * Each setter stores one value and returns the same builder for chaining. Calling a setter
     * again overwrites the earlier value.
     */
    class Builder(
        context: Context,
        private val isEnabled: Boolean = false
    ) {
        private val mContext: Context = context
        private var title = ""
        private var message = ""
        private var hintText = ""
        private var editText = ""
        /**
         * -1 means no type was given, so create() keeps the field's type from the layout.
         */
        private var inputType = -1
        private var isGone = false
        private var isManualDismiss = false
        private var editTextChangeListener: ((EditText) -> Unit)? = null
        private var positiveListenerWithDialog: ((HiSmartPasswordDialog, String) -> Unit)? = null
        private var positiveListener: ((String) -> Unit)? = null
        private var negativeListener: (() -> Unit)? = null
        /**
         * Without a setter call the buttons read cancel and ok. The setters' own default texts are
         * cancel and confirm.
         */
        private var negativeButtonText: String = context.getString(R.string.cancel)
        private var positiveButtonText: String = context.getString(R.string.ok)
        private var negativeTextColor = R.color.black2
        private var positiveTextColor = R.color.blue_default

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setHint(hint: String): Builder {
            hintText = hint
            return this
        }

        fun setEditText(editText: String): Builder {
            this.editText = editText
            return this
        }

        fun setEditTextChangeListener(editTextChangeListener: (EditText) -> Unit): Builder {
            this.editTextChangeListener = editTextChangeListener
            return this
        }

        fun setInputType(inputType: Int): Builder {
            this.inputType = inputType
            return this
        }

        /**
         * The default argument true hides the negative button and its divider. Passing false keeps
         * them shown.
         */
        fun setNegativeButtonStatus(isGone: Boolean = true): Builder {
            this.isGone = isGone
            return this
        }

        fun setNegativeButton(
            text: String = mContext.getString(R.string.cancel),
            textColor: Int = R.color.black2,
            func: () -> Unit
        ): Builder {
            this.negativeButtonText = text
            this.negativeListener = func
            this.negativeTextColor = textColor
            return this
        }

        /**
         * Shares the text and colour fields with setPositiveButton, so whichever is called last
         * sets the label and colour. Both listeners are kept, and both fire on a click.
         */
        fun setPositiveButtonWithDialog(
            text: String = mContext.getString(R.string.confirm),
            textColor: Int = R.color.blue_default,
            func: (dialog: HiSmartPasswordDialog, contentText: String) -> Unit
        ): Builder {
            this.positiveButtonText = text
            this.positiveListenerWithDialog = func
            this.positiveTextColor = textColor
            return this
        }

        fun setPositiveButton(
            text: String = mContext.getString(R.string.confirm),
            textColor: Int = R.color.blue_default,
            func: (contentText: String) -> Unit
        ): Builder {
            this.positiveButtonText = text
            this.positiveListener = func
            this.positiveTextColor = textColor
            return this
        }

        /**
         * With this set, the positive button no longer dismisses. The caller must dismiss through
         * the dialog handed to setPositiveButtonWithDialog, because setCancelable(false) leaves no
         * other way out.
         */
        fun setManualDismiss(): Builder {
            isManualDismiss = true
            return this
        }

        @SuppressLint("InflateParams")
        fun create(): HiSmartPasswordDialog {
            val dialog = HiSmartPasswordDialog(mContext)
            val dialogView = inflate(R.layout.hismart_password_dialog)
            val layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

            dialog.addContentView(dialogView, layoutParams)
            // Back presses and outside touches do not close the dialog, so only the two buttons
            // dismiss it.
            dialog.setCancelable(false)

            yes(title.length == 0) {
                dialogView.findViewById<TextView>(R.id.tv_title).gone()
            }.no {
                dialogView.findViewById<TextView>(R.id.tv_title).visiable()
                dialogView.findViewById<TextView>(R.id.tv_title).text = title
            }

            yes(message.length == 0) {
                dialogView.findViewById<TextView>(R.id.tv_message).gone()
            }.no {
                dialogView.findViewById<TextView>(R.id.tv_message).visiable()
                dialogView.findViewById<TextView>(R.id.tv_message).text = message
            }

            // Runs after the title's visibility is settled above. A visible title gives the
            // message 32dp side margins and a small top gap; otherwise the message gets 21dp
            // margins and is centred.
            if (dialogView.findViewById<TextView>(R.id.tv_title).visibility != View.GONE) {
                var messageParams: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                messageParams.setMargins(32.getDp(), 4.getDp(), 32.getDp(), 13.getDp())
                dialogView.findViewById<TextView>(R.id.tv_message).layoutParams = messageParams
            } else {
                var messageParams: LinearLayout.LayoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                messageParams.setMargins(21.getDp(), 0.getDp(), 21.getDp(), 0.getDp())
                dialogView.findViewById<TextView>(R.id.tv_message).layoutParams = messageParams
                dialogView.findViewById<TextView>(R.id.tv_message).gravity = Gravity.CENTER_HORIZONTAL
                // Overrides the assignment above, so the message ends up centred both ways.
                dialogView.findViewById<TextView>(R.id.tv_message).gravity = Gravity.CENTER
            }

            // The field is hidden only when both the hint and the preset text are empty. A hint
            // alone is enough to show it.
            yes(hintText.length == 0 && editText.length == 0) {
                dialogView.findViewById<NoEmojiEditText>(R.id.et_content).gone()
            }.no {
                dialogView.findViewById<NoEmojiEditText>(R.id.et_content).visiable()
                dialogView.findViewById<NoEmojiEditText>(R.id.et_content).hint = hintText
                dialogView.findViewById<NoEmojiEditText>(R.id.et_content).setText(editText)
                val content = dialogView.findViewById<NoEmojiEditText>(R.id.et_content).text
                // Moves the cursor to the end of the preset text, so typing continues after it.
                Selection.setSelection(
                    content,
                    content.length
                )
                dialogView.findViewById<NoEmojiEditText>(R.id.et_content).addTextChangedListener {
                    after {
                        editTextChangeListener?.invoke(dialogView.findViewById<NoEmojiEditText>(R.id.et_content))

                        // The infix or binds tighter than ==, so this compares against
                        // TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD, that is 0x01 or 0x80,
                        // giving 0x81. The test reads the builder's inputType, not the field's
                        // current type, so toggling the checkbox does not change the outcome. Each
                        // edit in that case clears the positive button's background, turns it blue
                        // and enables it.
                        if (inputType == InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                            dialogView.findViewById<TextView>(R.id.tv_positive).background = null
                            dialogView.findViewById<TextView>(R.id.tv_positive)
                                .setTextColor(findColor(R.color.blue_default))
                            dialogView.findViewById<TextView>(R.id.tv_positive).isEnabled = true
                        }
                    }
                }
            }
            // Applied after the text watcher is attached. Changing the type does not change the
            // text, so the watcher is not triggered here.
            if (inputType != -1) {
                dialogView.findViewById<NoEmojiEditText>(R.id.et_content).inputType = inputType
            }
            // The type that unchecking restores: the builder's, else the layout's.
            val hiddenType = dialogView.findViewById<NoEmojiEditText>(R.id.et_content).inputType
            // Cleared before the listener is attached, so this initial state change invokes no
            // listener.
            dialogView.findViewById<RtlCheckBox>(R.id.password_cb).isChecked = false
            dialogView.findViewById<RtlCheckBox>(R.id.password_cb).setOnCheckedChangeListener { _, isChecked ->
                val imm: InputMethodManager =
                    Common.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(dialogView.windowToken, 0) //强制隐藏键盘

                // Checked shows the text as plain TYPE_CLASS_TEXT. Unchecked restores the type
                // captured above.
                if (isChecked) {
                    dialogView.findViewById<NoEmojiEditText>(R.id.et_content).inputType =
                        InputType.TYPE_CLASS_TEXT
                } else {
                    dialogView.findViewById<NoEmojiEditText>(R.id.et_content).inputType = hiddenType
                }
            }
            dialogView.findViewById<TextView>(R.id.tv_negative).text = negativeButtonText
            dialogView.findViewById<TextView>(R.id.tv_negative)
                .setTextColor(findColor(negativeTextColor))
            dialogView.findViewById<TextView>(R.id.tv_positive).text = positiveButtonText
            dialogView.findViewById<TextView>(R.id.tv_positive)
                .setTextColor(findColor(positiveTextColor))


            // Hides the divider with the button, so no stray separator is left beside the positive
            // button.
            yes(isGone) {
                dialogView.findViewById<TextView>(R.id.tv_negative).gone()
                dialogView.findViewById<View>(R.id.view_divider).gone()
            }.no {
                dialogView.findViewById<TextView>(R.id.tv_negative).visiable()
                dialogView.findViewById<View>(R.id.view_divider).visiable()
            }

            yes(negativeListener == null) {
                dialogView.findViewById<TextView>(R.id.tv_negative).setOnClickListener {
                    dialog.dismiss()
                }
            }.no {
                // Dismisses first, then runs the caller's callback, so the callback sees the
                // dialog already closed.
                dialogView.findViewById<TextView>(R.id.tv_negative).setOnClickListener {
                    dialog.dismiss()
                    negativeListener!!.invoke()
                }
            }

            // With no positive listener set, the button only closes the dialog, even when manual
            // dismiss was requested.
            yes(positiveListener == null && positiveListenerWithDialog == null) {
                dialogView.findViewById<TextView>(R.id.tv_positive).setOnClickListener {
                    dialog.dismiss()
                }
            }.no {
                dialogView.findViewById<TextView>(R.id.tv_positive).setOnClickListener {
                    // Dismissal happens before the listeners run, unless manual dismiss is set.
                    // Each listener is then called with the field's text trimmed. For example, "
                    // abc " arrives as "abc". When both listeners are set, the plain one runs
                    // first.
                    if (!isManualDismiss) {
                        dialog.dismiss()
                    }
                    positiveListener?.invoke(
                        dialogView.findViewById<NoEmojiEditText>(R.id.et_content).text.toString().trim()
                    )
                    positiveListenerWithDialog?.invoke(
                        dialog,
                        dialogView.findViewById<NoEmojiEditText>(R.id.et_content).text.toString().trim()
                    )
                }
            }


            dialog.window!!.run {
                val params = attributes  //获取对话框当前的参值
                // Sets a fixed size of 270 by 150 density-independent pixels on the window's
                // attribute object.
                params.width = 270.getDp()
                params.height = 150.getDp()
            }

            dialog.dialogView = dialogView
            // The same inflated view was already added with addContentView above. Here it becomes
            // the dialog's sole content view.
            dialog.setContentView(dialogView)
            return dialog
        }
    }
}
