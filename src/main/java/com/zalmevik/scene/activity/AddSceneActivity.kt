/*
 * Lets the user name an automation scene and pick one icon from a three-column grid, either for a
 * new scene or, when isEdit is true, for an existing one. initWidgets builds the icon list and
 * attaches the grid click and text listeners. Both listeners call setBtnEnable, which enables the
 * next/save button only when the name is non-empty and an icon is selected, and in edit mode only
 * if something changed. Pressing the button checks the name. It then either saves the edited scene
 * through the scene service and finishes related screens, or copies the name and icon index into
 * AddActionActivity.sceneBean and opens the action step.
 */
package com.zalmevik.scene.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalmevik.baseutils.base.BaseActivity
import com.zalmevik.baseutils.base.BasePresenter
import com.zalmevik.baseutils.util.goActivity
import com.zalmevik.baseutils.util.isLegal
import com.zalmevik.baseutils.util.setMaxLength
import com.zalmevik.baseutils.util.showToast
import com.zalmevik.baseutils.view.NoEmojiEditText
import com.zalmevik.hismartsdk.getSceneService
import com.zalmevik.hismartsdk.service.scene.bean.SceneBean
import com.zalmevik.scene.R
import com.zalmevik.scene.adapter.SelectIconAdapter
import com.zalmevik.scene.entity.IconEntity
import com.zalmevik.scene.util.iconArray
import pers.victor.ext.ActivityMgr
import pers.victor.ext.addTextChangedListener
import pers.victor.ext.getValue
import pers.victor.ext.no
import pers.victor.ext.setValue
import pers.victor.ext.visiable
import pers.victor.ext.yes
import dramelor.module.appscene.DrameLor

// 添加或编辑自动化场景的名称和图标
class AddSceneActivity : BaseActivity<BasePresenter>() {
    /**
     * Kept so that the length-limit toast shown from the setMaxLength callback can be cancelled in
     * onPause.
     */
    private var mToast: Toast? = null

    @JvmField
    var isEdit: Boolean = false

    /**
     * Read only when isEdit is true; as a lateinit property it throws if read before it is
     * assigned. Its sceneIconId holds an icon index as text and is parsed with toInt, so a
     * non-numeric value throws.
     */
    lateinit var scene: SceneBean

    private lateinit var selectIconAdapter: SelectIconAdapter
    /**
     * Holds one entry per element of iconArray, indexed by position; the adapter is built on this
     * same list, so changing isSelect here and then notifying the adapter updates the grid.
     */
    private val iconList = ArrayList<IconEntity>()

    override fun bindLayout(): Int {
        return R.layout.activity_add_scene
    }

    override fun initWidgets() {
        //set window background white
        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))

        // Called before isEdit and scene are read in the rest of this method.
        DrameLor.inject(this)

        //标题栏
        setTitleBarText(if (isEdit) R.string.edit_automation else R.string.add_automation)
        val etSceneName = findViewById<NoEmojiEditText>(R.id.et_add_scene)

        // Limits the name to 30 characters; the lambda shows a centered toast and stores it in
        // mToast.
        etSceneName.setMaxLength(30) {
            mToast = Toast.makeText(this, getString(R.string.scene_name_rule), Toast.LENGTH_SHORT)
            mToast!!.setGravity(Gravity.CENTER, 0, 0)
            mToast!!.show()
        }
        // 通过自动化图片的id建了实体类列表
        for ((index, it) in iconArray.withIndex()) {
            // In edit mode the entry whose index equals the stored icon id starts selected, e.g.
            // sceneIconId "5" preselects the icon at index 5.
            if (isEdit) {
                iconList.add(IconEntity(index,
                    it,
                    yes(index == scene.sceneIconId.toInt()) {
                        true
                    } no { false }))
            } else {
                iconList.add(IconEntity(index, it))
            }
        }
        selectIconAdapter = SelectIconAdapter(iconList)
        findViewById<RecyclerView>(R.id.rv_add_automation_select_icon).layoutManager =
            GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rv_add_automation_select_icon).adapter = selectIconAdapter
        // 设置recyclerView 的点击事件，点击响应bool值变化
        selectIconAdapter.setOnItemClickListener { adapter, view, position ->
            iconList.withIndex().forEach {
                // Every item other than the clicked one is cleared, so at most one icon is
                // selected after a click.
                var value = false
                if (it.index == position) {
                    var status = false
                    // Tapping an already selected icon deselects it and disables the button;
                    // selecting a new icon enables the button only if the trimmed name is
                    // non-empty, e.g. name "Home" and a tap on 4 gives setBtnEnable(true, 4).
                    if (!it.value.isSelect) {
                        val name = etSceneName.getValue().trim()
                        status = name.isNotEmpty()
                    }
                    setBtnEnable(status, it.index)
                    value = !it.value.isSelect
                }
                it.value.isSelect = value
            }
            // A full refresh is used because the previously selected item changed too.
            selectIconAdapter.notifyDataSetChanged()
        }

        etSceneName.addTextChangedListener {
            after {
                // The text is trimmed, so a name made only of spaces counts as empty: the clear
                // icon is hidden and the button is disabled.
                val storeStatus = etSceneName.getValue().trim().isNotEmpty()
                findViewById<ImageView>(R.id.iv_clear_edit_add_scene).visibility =
                    yes(storeStatus) {
                        View.VISIBLE
                    } no { View.GONE }
                //determine "保存" bt whether enable
                val iconStatus = selectIconAdapter.selectedStatus() && storeStatus
                // Checks the button again on every edit and passes the adapter's selected
                // position, so setBtnEnable can detect an unchanged edit.
                setBtnEnable(iconStatus, selectIconAdapter.selectedPosition)
            }
        }
        // 进入界面先设置不可用
        setBtnEnable(false)

        if (isEdit) {  //编辑画面，btn显示保存，sceneEditText显示场景名称，显示清除选项
            findViewById<Button>(R.id.btn_add_scene_next).text =
                getString(R.string.save)
            findViewById<NoEmojiEditText>(R.id.et_add_scene).setValue(scene.sceneName)
            findViewById<ImageView>(R.id.iv_clear_edit_add_scene).visiable()
        }
        //setOnclickListener
        setTitleBarLeftClick {
            finish()
        }
    }

    /**
     * determine "保存" bt whether enable
     * 根据参数改变“保存button"
     */
    fun setBtnEnable(isEnable: Boolean, position: Int = -1) {
        // Alpha 1 versus 0.5 follows the enabled state.
        val btnAddSceneNext = findViewById<Button>(R.id.btn_add_scene_next)

        // 控制button的alpha
        btnAddSceneNext.alpha = yes(isEnable) { 1f } no { 0.5f }

        // 设置button是否可以点击
        btnAddSceneNext.isEnabled = isEnable
        //如果是编辑情境时，同时判断editText和recyclerView状态
        if (isEdit) {
            val sceneName = findViewById<NoEmojiEditText>(R.id.et_add_scene).getValue().trim()
            // 名称和图标都未修改时，button不可用
            if (sceneName == scene.sceneName) {
                // In edit mode, an unchanged trimmed name together with the original icon index
                // keeps the button disabled, e.g. for scene "Night" with icon 5, typing "Night "
                // with icon 5 still selected. The default position of -1 comes from the initial
                // disable call.
                if (position == scene.sceneIconId.toInt()) {
                    btnAddSceneNext.alpha = 0.5f
                    btnAddSceneNext.isEnabled = false
                }
            }
        }
    }

    override fun setListeners() {

        // Both views are handled in onWidgetsClick, which tells them apart by comparing each one
        // with a fresh findViewById result.
        click(findViewById(R.id.btn_add_scene_next), findViewById(R.id.iv_clear_edit_add_scene))
    }

    override fun onWidgetsClick(v: View) {
        when (v) {
            findViewById<Button>(R.id.btn_add_scene_next) -> {
                // Stops on a name that fails isLegal; checkSceneName has already shown the rule
                // toast.
                if (!checkSceneName()) {
                    return
                }
                if (isEdit) {  //保存修改的场景
                    // The scene object is updated before the save call, and the icon is stored as
                    // the selected position in text form.
                    with(scene) {
                        this.sceneName = findViewById<NoEmojiEditText>(R.id.et_add_scene).getValue().trim()
                        this.sceneIconId = (selectIconAdapter.selectedPosition).toString()
                    }
                    showLoadingDialog()
                    getSceneService().savaScene(scene) {
                        success {
                            dismissLoadingDialog()
                            // On success, every SettingAutomationActivity and AddActionActivity
                            // listed by ActivityMgr is finished before this screen closes.
                            for (activity in ActivityMgr.activities()) {
                                if (activity is SettingAutomationActivity) {
                                    activity.finish()
                                }
                                if (activity is AddActionActivity) {
                                    activity.finish()
                                }
                            }
                            finish()
                        }
                        failure {
                            // On failure only the loading dialog is closed, and this screen stays
                            // open.
                            dismissLoadingDialog()
                        }
                    }
                } else {
                    // A new scene is not saved here: the name and icon index are written into the
                    // shared AddActionActivity.sceneBean for the next screen, which is opened by
                    // route name.
                    AddActionActivity.sceneBean.run {
                        this.sceneName = findViewById<NoEmojiEditText>(R.id.et_add_scene).getValue().trim()
                        this.sceneIconId = (selectIconAdapter.selectedPosition).toString()
                    }
                    goActivity(this, "Scene_AddActionActivity")
                }
            }
            findViewById<ImageView>(R.id.iv_clear_edit_add_scene) -> {
                // Clearing the text fires the text listener, which hides this icon and disables
                // the button.
                findViewById<NoEmojiEditText>(R.id.et_add_scene).setText("")
            }
        }
    }

    private fun checkSceneName(): Boolean {
        // Unlike the enable checks, this check reads the untrimmed text.
        val isLegal = findViewById<NoEmojiEditText>(R.id.et_add_scene).getValue().isLegal()
        if (!isLegal)
            showToast(getString(com.zalmevik.base.R.string.scene_name_rule))
        return isLegal
    }

    override fun onPause() {
        super.onPause()
        // Cancels any length-limit toast so that it does not stay visible once the screen leaves
        // the foreground.
        if (mToast != null)
            mToast!!.cancel()
    }
}
