/*
 * Builds and shows a confirm dialog with an optional title, message and single-line edit box, plus
 * a cancel and a confirm button. Callers set options on the nested Builder and then call create().
 * create() inflates one layout, shows or hides its parts depending on which strings are empty, and
 * wires the button clicks. When the edit box is shown, a text watcher enables or greys out the
 * confirm button as the text changes and caps the input at 30 characters. Clicking confirm hands
 * the trimmed text to the callbacks and dismisses the dialog unless manual dismiss was requested.
 */
package com.zalmevik.baseutils.view

import android.app.Dialog
import android.content.Context
import android.text.InputType
import android.text.Selection
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.zalmevik.base.R
import com.zalmevik.baseutils.Common
import com.zalmevik.baseutils.util.isRtl
import com.zalmevik.baseutils.util.showToast
import pers.victor.ext.addTextChangedListener
import pers.victor.ext.dp
import pers.victor.ext.findColor
import pers.victor.ext.findDrawable
import pers.victor.ext.gone
import pers.victor.ext.inflate
import pers.victor.ext.isVisible
import pers.victor.ext.no
import pers.victor.ext.value
import pers.victor.ext.visiable
import pers.victor.ext.yes

/**
 * A dialog using the CustomDialog style; its content and click handling are set up entirely by
 * Builder.create().
 */
class HiSmartDialog(context: Context) : Dialog(context, R.style.CustomDialog) {
    /**
     * Stays null until Builder.create() stores the inflated layout here, so callers can reach its
     * views after creation.
     */
    var dialogView: View? = null

    /**
     * When isEnabled is false, the confirm button starts disabled whenever the edit box is shown
     * or the message is empty; typing can still enable it later.
     */
    class Builder constructor(
        context: Context,
        private val isEnabled: Boolean = false
    ) {
        private var mContext: Context = context
        private var isGone: Boolean = false //是否隐藏取消按钮
        /**
         * Read only on the confirm path when a confirm callback is set; the cancel button and the
         * no-callback confirm button always dismiss.
         */
        private var isManualDismiss: Boolean = false //是否手动消失弹窗
        private var title: String = ""
        private var message: String = ""
        private var hintText: String = ""
        /**
         * Holds both the initial content of the edit box and the baseline for the watcher: confirm
         * stays disabled while the text still equals this value.
         */
        private var editText: String = ""

        /**
         * The value -1 means keep the layout's own input type; any other value is applied to the
         * edit box in create().
         */
        private var inputType = -1
        private var editTextChangeListener: ((editText: EditText) -> Unit)? = null
        private var positiveListener: ((text: String) -> Unit)? = null
        private var positiveListenerWithDialog: ((dialog: HiSmartDialog, text: String) -> Unit)? =
            null
        private var negativeListener: (() -> Unit)? = null

        private var negativeButtonText: String = context.getString(R.string.cancel)
        private var positiveButtonText: String = context.getString(R.string.confirm)
        private var negativeTextColor = R.color.black2
        /**
         * Defaults to grey here, although both confirm setters default their colour parameter to
         * blue_default.
         */
        private var positiveTextColor = R.color.grey
        /**
         * When non-empty, replaces the rule_name_length string both in the 30-character toast and
         * in the too-short check on confirm.
         */
        private var toast = "" // 提示

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        /**
         * A non-empty hint alone is enough to make create() show the edit box, even when no
         * initial text is set.
         */
        fun setHint(hint: String): Builder {
            this.hintText = hint
            return this
        }

        fun setToast(toast: String): Builder {
            this.toast = toast
            return this
        }

        fun setEditText(editText: String): Builder {
            this.editText = editText
            return this
        }


        /**
         * Called on every text change before the button state and the 30-character cap are
         * applied, so it can see text longer than 30.
         */
        fun setEditTextChangeListener(editTextChangeListener: ((editText: EditText) -> Unit)): Builder {
            this.editTextChangeListener = editTextChangeListener
            return this
        }

        fun setInputType(inputType: Int): Builder {
            this.inputType = inputType
            return this
        }

        //设置取消按钮的状态(是否隐藏)
        fun setNegativeButtonStatus(isGone: Boolean = true): Builder {
            this.isGone = isGone
            return this
        }

        //设置取消按钮
        fun setNegativeButton(
            text: String = mContext.getString(R.string.cancel),
            textColor: Int = R.color.black2,
            func: () -> Unit
        ): Builder {
            // textColor is a colour resource id, not a colour value; create() resolves it with
            // findColor.
            negativeButtonText = text
            this.negativeListener = func
            negativeTextColor = textColor
            return this
        }

        // 设置确定按钮
        fun setPositiveButtonWithDialog(
            text: String = mContext.getString(R.string.confirm),
            textColor: Int = R.color.blue_default,
            func: ((dialog: HiSmartDialog, text: String) -> Unit)
        ): Builder {
            // Can be combined with setPositiveButton: both callbacks then run, the plain one
            // first, and the text and colour from whichever setter was called last are used.
            positiveButtonText = text
            this.positiveListenerWithDialog = func
            positiveTextColor = textColor
            return this
        }

        fun setPositiveButton(
            text: String = mContext.getString(R.string.confirm),
            textColor: Int = R.color.blue_default,
            func: (text: String) -> Unit
        ): Builder {
            positiveButtonText = text
            this.positiveListener = func
            positiveTextColor = textColor
            return this
        }

        /**
         * Has no effect unless a confirm callback was set, because the no-callback confirm handler
         * always dismisses.
         */
        fun setManualDismiss(): Builder {
            this.isManualDismiss = true
            return this
        }

        /**
         * Each call builds a fresh dialog and layout from the current builder fields, so one
         * builder can produce several dialogs.
         */
        fun create(): HiSmartDialog {
            val dialog = HiSmartDialog(mContext)
            val dialogView = inflate(R.layout.hismart_dialog)


            // 按布局方向设置确定按钮的灰色圆角背景
            val setPositiveBackground = {
                if (!isRtl()) {
                    // Uses the bottom-right rounded grey drawable for left-to-right layouts and
                    // the bottom-left one for right-to-left layouts; it is reused wherever confirm
                    // is greyed out.
                    dialogView.findViewById<TextView>(R.id.tv_positive)
                        .background = findDrawable(R.drawable.bg_grey_corner_bot_right_10_trans)
                } else {
                    dialogView.findViewById<TextView>(R.id.tv_positive)
                        .background = findDrawable(R.drawable.bg_grey_corner_bot_left_10_trans)
                }
            }
            dialog.addContentView(dialogView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            // With cancelling turned off, the back key and outside touches do not close the
            // dialog, so only the buttons dismiss it.
            dialog.setCancelable(false)

            /**
             * 根据传入参数配置当前dialog的显示内容
             * 大方向分成两类：(不用输入/需要输入)
             */
            dialogView.findViewById<TextView>(R.id.tv_negative).text = negativeButtonText
            dialogView.findViewById<TextView>(R.id.tv_negative).setTextColor(findColor(negativeTextColor))

            dialogView.findViewById<TextView>(R.id.tv_positive).text = positiveButtonText
            dialogView.findViewById<TextView>(R.id.tv_positive).setTextColor(findColor(positiveTextColor))

            // An empty title hides its TextView, and that visibility then picks the message layout
            // below.
            title.isEmpty().yes {
                dialogView.findViewById<TextView>(R.id.tv_title).gone()
            }no {
                dialogView.findViewById<TextView>(R.id.tv_title).visiable()
                dialogView.findViewById<TextView>(R.id.tv_title).text = title
            }

            message.isEmpty().yes {
                dialogView.findViewById<TextView>(R.id.tv_message).gone()
            }no {
                dialogView.findViewById<TextView>(R.id.tv_message).visiable()
                dialogView.findViewById<TextView>(R.id.tv_message).text = message
            }

            //正常对齐
            if (dialogView.findViewById<TextView>(R.id.tv_title).visibility != View.GONE) {
                // With a title, the message gets 32dp side margins, 4dp above and 13dp below, and
                // keeps its default alignment.
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                layoutParams.setMargins(32.dp, 4.dp, 32.dp, 13.dp)
                dialogView.findViewById<TextView>(R.id.tv_message).layoutParams = layoutParams
            } else {
                //置为居中对齐
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // Without a title, the message gets 21dp side margins, no vertical margins, and
                // centred text.
                layoutParams.setMargins(21.dp, 0.dp, 21.dp, 0.dp)
                dialogView.findViewById<TextView>(R.id.tv_message).layoutParams = layoutParams
                dialogView.findViewById<TextView>(R.id.tv_message).setGravity(Gravity.CENTER_HORIZONTAL)
                dialogView.findViewById<TextView>(R.id.tv_message).gravity = Gravity.CENTER
            }

            // 配置 dialog 的编辑框相关
            if (hintText.isEmpty() && editText.isEmpty()) {
                // When the box is hidden, isVisible() is false on confirm, so the two-character
                // minimum is skipped.
                dialogView.findViewById<NoEmojiEditText>(R.id.et_content).gone()
            } else {
                dialogView.findViewById<NoEmojiEditText>(R.id.et_content).visiable()
                dialogView.findViewById<NoEmojiEditText>(R.id.et_content).hint = hintText
                dialogView.findViewById<NoEmojiEditText>(R.id.et_content).setText(editText)
                dialogView.findViewById<NoEmojiEditText>(R.id.et_content).apply {
                    // Moves the cursor to the end of the preset text instead of the start.
                    Selection.setSelection(text, text.length)//设置光标在文字末端
                }

                //当外部不设置可点亮的时候 则一定不能亮
                if (!isEnabled) {
                    // This disables the button and sets the grey background only; the text colour
                    // is greyed further down, and only when the message is empty.
                    setPositiveBackground()
                    dialogView.findViewById<TextView>(R.id.tv_positive).isEnabled = false
                }
                dialogView.findViewById<NoEmojiEditText>(R.id.et_content).addTextChangedListener {
                    after {
                        editTextChangeListener?.invoke(dialogView.findViewById(R.id.et_content))

                        val editTextString = dialogView.findViewById<NoEmojiEditText>(R.id.et_content).value
                        // Example: with initial text "abc", typing "abcd" enables confirm, while
                        // going back to "abc" or clearing the box disables it again.
                        if (editTextString.isNotEmpty() && editTextString != editText) {
                            dialogView.findViewById<TextView>(R.id.tv_positive).background = null
                            dialogView.findViewById<TextView>(R.id.tv_positive).setTextColor(findColor(R.color.blue_default))
                            dialogView.findViewById<TextView>(R.id.tv_positive).isEnabled = true
                        } else {
                            setPositiveBackground()
                            dialogView.findViewById<TextView>(R.id.tv_positive).setTextColor(findColor(R.color.grey))
                            dialogView.findViewById<TextView>(R.id.tv_positive).isEnabled = false
                        }

                        //密码输入时确定按钮始终可用
                        if (inputType == (InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT)) {
                            dialogView.findViewById<TextView>(R.id.tv_positive).background = null
                            dialogView.findViewById<TextView>(R.id.tv_positive).setTextColor(findColor(R.color.blue_default))
                            dialogView.findViewById<TextView>(R.id.tv_positive).isEnabled = true
                        }
                        // Example: pasting 35 characters runs delete(30, 35), leaving 30; that
                        // edit fires the watcher again, and the length-30 branch then runs.
                        if (dialogView.findViewById<NoEmojiEditText>(R.id.et_content).length() > 30) {
                            dialogView.findViewById<NoEmojiEditText>(R.id.et_content).text.delete(
                                30,
                                dialogView.findViewById<NoEmojiEditText>(R.id.et_content).length()
                            )
                        }
                        // Shows the length toast both when the 30th character is typed and, from the
                        // pass the delete() starts, after a longer paste is cut back to 30.
                        else if (dialogView.findViewById<NoEmojiEditText>(R.id.et_content).length() == 30) {
                            val popup = if (toast.isEmpty()) {
                                Toast.makeText(mContext, Common.context.getString(R.string.rule_name_length), Toast.LENGTH_SHORT)
                            } else {
                                Toast.makeText(mContext, toast, Toast.LENGTH_SHORT)
                            }
                            popup.setGravity(Gravity.CENTER, 0, 0)
                            popup.show()
                        }
                    }
                }
            }

            // Applied after setText and after the watcher is attached, so the preset text is set
            // before the input type changes.
            if (inputType != -1) {
                dialogView.findViewById<NoEmojiEditText>(R.id.et_content).inputType = inputType
            }


            //当外部不设置可点亮的时候
            if (!isEnabled && message.isEmpty()) {
                setPositiveBackground()
                dialogView.findViewById<TextView>(R.id.tv_positive).setTextColor(findColor(R.color.grey))
                dialogView.findViewById<TextView>(R.id.tv_positive).isEnabled = false
            }

            //主要控制取消按钮是否显示
            isGone.yes {
                dialogView.findViewById<TextView>(R.id.tv_negative).gone()
                dialogView.findViewById<View>(R.id.view_divider).gone()
            } no {
                dialogView.findViewById<TextView>(R.id.tv_negative).visiable()
                dialogView.findViewById<View>(R.id.view_divider).visiable()
            }

            //控制 按钮 的 监听事件 触发
            (negativeListener == null) yes {
                dialogView.findViewById<TextView>(R.id.tv_negative).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
            } no {
                dialogView.findViewById<TextView>(R.id.tv_negative).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        negativeListener!!.invoke()
                    }
                })
            }



            //如果 positiveListener 和 positiveListenerWithDialog 都是空的 那肯定就是简单的 dialog 只用关闭就行了
            (positiveListener == null && positiveListenerWithDialog == null) yes {
                dialogView.findViewById<TextView>(R.id.tv_positive).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
            } no {
                dialogView.findViewById<TextView>(R.id.tv_positive).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The check uses the untrimmed length. For example, "a" shows the toast
                        // and leaves the dialog open, while "  a " passes but the callbacks
                        // receive "a".
                        if (dialogView.findViewById<NoEmojiEditText>(R.id.et_content).isVisible() && dialogView.findViewById<NoEmojiEditText>(
                                R.id.et_content
                            ).length() < 2
                        ) {
                            if (toast.isEmpty()) {
                                showToast(Common.context.getString(R.string.rule_name_length))
                            } else {
                                showToast(toast)
                            }
                            return
                        }

                        //通过 positiveListener 的 传参 string 拿到 edittext 的 string
                        positiveListener?.invoke(dialogView.findViewById<NoEmojiEditText>(R.id.et_content).text.toString().trim())

                        //通过 positiveListenerWithDialog 的 传参 dialog 就可以拿到 dialog 的实例
                        positiveListenerWithDialog?.invoke(dialog, dialogView.findViewById<NoEmojiEditText>(R.id.et_content).text.toString().trim())

                        //通过 isManualDismiss 状态的接受判断 是否需要手动关闭
                        if (!isManualDismiss) {
                            dialog.dismiss()
                        }
                    }
                })
            }


            // Fixes the dialog window at 270dp wide and 150dp high, converted to pixels by the dp
            // extension.
            dialog.window!!.attributes.width = 270.dp
            dialog.window!!.attributes.height = 150.dp
            // Stores the layout on the dialog so that callers can reach its views through
            // dialogView after create().
            dialog.dialogView = dialogView
            dialog.setContentView(dialogView)
            return dialog
        }
    }
}
