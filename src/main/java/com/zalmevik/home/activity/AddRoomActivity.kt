/*
 * Lets the user name a new room by typing it or by tapping a preset tag. The title-bar save action
 * checks the name, sends it to the home service, and on success posts the saved room as an event
 * and closes. The activity is its own TextWatcher, so each edit of the name field swaps the save
 * icon and enables or disables saving.
 */
package com.zalmevik.home.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.postEvent
import com.zalmevik.baseutils.util.setMaxLength
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.ClearEditText
import com.zalmevik.baseutils.view.FixedFlowLayout
import com.zalmevik.home.R

import com.zalmevik.hismartsdk.getHomeService
import com.zalmevik.hismartsdk.service.FailureBean
import com.zalmevik.hismartsdk.service.home.bean.RoomBean

import pers.victor.ext.click
import pers.victor.ext.get
import pers.victor.ext.value

class AddRoomActivity : BaseActivity<BasePresenter>(), TextWatcher {

    override fun initWidgets() {

        setTitleBarText(getString(R.string.add_room))

        setTitleBarRight(R.drawable.ic_save_grey)

        titleBar?.useElevation(0f)

        val rename = findViewById<ClearEditText>(R.id.et_add_home)

        // Passes 30 to setMaxLength with a callback that shows the naming rule in a short toast
        // centered on screen.
        rename.setMaxLength(30) {
            val toast = Toast.makeText(this, R.string.scene_name_rule, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }

        // Saving starts dimmed and disabled; afterTextChanged enables it once the field holds
        // non-blank text.
        setTitleBarRightAlpha(0.5f)

        setTitleBarRightEnable(false)
    }

    override fun setListeners() {

        findViewById<EditText>(R.id.et_add_home).addTextChangedListener(this)

        val flRoom = findViewById<FixedFlowLayout>(R.id.fl_add_home)

        // Tapping a preset room tag copies its label into the name field and marks only that tag as selected
        (0 until flRoom.childCount).map { flRoom.getChildAt(it) }.forEach { child ->
            child.click { view ->
                val room = findViewById<EditText>(R.id.et_add_home)
                // Each tag must be a ViewGroup whose first child is the TextView label, or these
                // casts throw.
                val label = (view as ViewGroup).get(0) as TextView
                val name = label.text.toString()
                room.value = name
                // Moves the cursor after the copied label so further typing appends to it.
                findViewById<ClearEditText>(R.id.et_add_home).setSelection(findViewById<ClearEditText>(R.id.et_add_home).value.length)

                (0 until flRoom.childCount).map { flRoom.getChildAt(it) }.forEach {
                    // Deselects every other tag so only the tapped one is highlighted.
                    it.isSelected = view == it
                }
            }
        }

        setTitleBarRightClick {

            // The untrimmed value is checked: an empty field shows the empty-name toast, and a
            // one-character name such as "A" fails the length rule below even though saving was
            // enabled.
            if (findViewById<EditText>(R.id.et_add_home).value.isEmpty()) {
                showToast(getString(R.string.room_is_empty))
                return@setTitleBarRightClick
            }

            if (findViewById<EditText>(R.id.et_add_home).value.length < 2) {
                showToast(getString(R.string.room_name_rule))
                return@setTitleBarRightClick
            }

            showLoadingDialog(false)

            val roomName = findViewById<EditText>(R.id.et_add_home).value

            // The id starts empty and is set from the id that saveRoom returns before the bean is
            // posted, so event receivers get the stored id.
            val roomBean = RoomBean("", roomName)

            getHomeService().saveRoom(roomBean) {
                success {
                    roomBean.roomId = it
                    dismissLoadingDialog()
                    postEvent(roomBean)
                    finish()
                }
                failure {
                    dismissLoadingDialog()

                    // Only a duplicate-name failure shows a message; any other failure just closes
                    // the loading dialog and leaves the screen open.
                    if (it == FailureBean.ROOM_IS_EXIST_ERROR) {
                        showToast(getString(R.string.room_is_exist))
                    }
                }
            }
        }
    }

    override fun onWidgetsClick(v: View) {

    }

    override fun bindLayout(): Int {
        return R.layout.activity_add_room
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    /**
     * Blank or whitespace-only text, such as three spaces, shows the grey icon and disables
     * saving; anything else shows the normal icon and enables it.
     */
    override fun afterTextChanged(s: Editable?) {

        val rename = findViewById<ClearEditText>(R.id.et_add_home)

        if (rename.text.toString().trim().isEmpty()) {
            setTitleBarRight(R.drawable.ic_save_grey)
            setTitleBarRightEnable(false)
        } else {
            setTitleBarRight(R.drawable.ic_save)
            setTitleBarRightEnable(true)
        }
    }

}
