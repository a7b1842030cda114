/*
 * Shows the logged-in user and their direct relatives in a horizontal strip. Two pages (memorials
 * and gardens) below the strip show what the selected person created, and the user can add, rename
 * or remove relatives. itemList always has the user at index 0, then the relatives, then a final
 * add cell. showList rebuilds it in that shape, and isMe, containsUser and notifyByThemeChanged
 * all rely on it. getRelationOne fills the strip, while getRelationList caches the grouped
 * relations that addRelation uses to cap parents and spouses. Each successful add, rename or
 * delete re-runs both requests. Adding goes through SelectionRelationActivity and completes in
 * onActivityResult.
 */
package com.symevik.remes.ui.relation;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.adapter.TabPageAdapter;
import com.symevik.remes.bean.BaseBean;
import com.symevik.remes.dialog.DeleteNoticeDialog;
import com.symevik.remes.dialog.EditRelationDialog;
import com.symevik.remes.interfaces.OnAddRelationClickListener;
import com.symevik.remes.interfaces.OnAddRelationConfirmClickListener;
import com.symevik.remes.interfaces.OnItemClickListener;
import com.symevik.remes.interfaces.OnItemLongClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.relation.adapter.RelationDataAdapter;
import com.symevik.remes.ui.relation.bean.RelationBean;
import com.symevik.remes.ui.relation.bean.RelationOneBean;
import com.symevik.remes.ui.relation.fragment.RelationCreateGalaxyListNewFragment;
import com.symevik.remes.ui.relation.fragment.RelationCreateGardenListFragment;
import com.symevik.remes.utils.LoginUtils;
import com.symevik.remes.utils.SPHelper;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.symevik.remes.utils.FragmentSwitchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 亲缘关系
 * 上方是我和我的直系亲人（/user/relation/network/getOne），最后一格添加亲人；
 * 点选一位亲人，下方两页（纪念馆、花园）显示他/她创建的内容；长按可修改称谓或删除关系；
 * "族谱"打开 RelationDetailActivity。
 * 添加：选择关系类型 → SelectionRelationActivity（relationData、type）→ 返回 1000 和 user_ids → /user/relation/network/create。
 */
public class RelationActivity extends BaseActivity {

    private static final String HOST = "http://api.familyapp.example/api";
    /**
     * 关系类型：1 父母，2 配偶，3 兄弟姐妹，4 子女（1、2 与 SelectionRelationActivity 的 type 一致）
     */
    private static final String[] RELATION_TYPE_NAMES = {"父母", "配偶", "兄弟姐妹", "子女"};

    /**
     * 当前选中的亲人；为 null 时下方页面显示自己的内容
     */
    public RelationOneBean.RelationOneData selectDetailData;

    private TextView text_select_name;
    private RecyclerView recycler_relation;
    private RelationDataAdapter adapter;
    /**
     * Shape: the user at index 0, the relatives in server order, then an add cell at the end. Any
     * code that rebuilds the list must keep this shape.
     */
    private List<RelationOneBean.RelationOneData> itemList = new ArrayList<>();
    private RelationBean.RelationData relationData; // 分组后的关系，传给选择页面
    private int addType; // 正在添加的关系类型

    private TabLayout indicator;
    private ViewPager mViewPager;
    /**
     * Order matters. Index 1 must be the garden page, because onActivityResult casts
     * fragmentList.get(1) to RelationCreateGardenListFragment.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    /**
     * The titles are matched to fragmentList by position.
     */
    private String[] titles = {"纪念馆", "花园"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relation);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    public void initView() {
        text_select_name = (TextView) findViewById(R.id.text_select_name);
        recycler_relation = (RecyclerView) findViewById(R.id.recycler_relation);
        indicator = (TabLayout) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        TextView text_genealogy = (TextView) findViewById(R.id.text_genealogy);
        text_genealogy.setText("族谱");
        text_genealogy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RelationActivity.this, RelationDetailActivity.class);
                // The family tree opens for the selected relative, or for the logged-in user when
                // nothing is selected.
                intent.putExtra("userId", selectDetailData != null ? selectDetailData.relation_user_id : SPHelper.getLoginUserId());
                startActivity(intent);
            }
        });

        // The adapter has to exist before showList, which calls notifyDataSetChanged on it. With
        // no selection yet, showSelectName shows the user's own title.
        setRecyclerView(recycler_relation);
        showSelectName();
        initPager();

        // Shows the user and the add cell right away, before getOne responds.
        showList(new ArrayList<RelationOneBean.RelationOneData>());
        getRelationOne();
        getRelationList();
    }

    private void initPager() {
        fragmentList.add(RelationCreateGalaxyListNewFragment.newInstance());
        fragmentList.add(RelationCreateGardenListFragment.newInstance());
        // After recreation the pager shows the fragments restored by the manager, so use those.
        FragmentSwitchUtils.useRestoredPages(getSupportFragmentManager(), fragmentList);
        // With two pages, a limit of 2 keeps both pages alive once they have been created.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new TabPageAdapter(getSupportFragmentManager(), titles, fragmentList));
        indicator.setTabMode(TabLayout.MODE_FIXED);
        indicator.setupWithViewPager(mViewPager);
        setTabColors();
    }

    private void setRecyclerView(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RelationDataAdapter(this, itemList);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectRelation(itemList.get(position));
            }
        });
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                showRelationOption(itemList.get(position));
            }
        });
        adapter.setOnAddRelationClickListener(new OnAddRelationClickListener() {
            @Override
            public void onAddRelationClick() {
                selectAddType();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * 我 + 亲人 + 添加格
     */
    private void showList(List<RelationOneBean.RelationOneData> relations) {
        itemList.clear();
        RelationOneBean.RelationOneData me = new RelationOneBean.RelationOneData();
        me.relation_user_id = SPHelper.getLoginUserId();
        // The user's cell is built locally from stored login data. The name falls back to "我" when
        // the stored nickname is empty.
        me.relation_user_name = TextUtils.isEmpty(SPHelper.getNickname()) ? "我" : SPHelper.getNickname();
        me.relation_user_avatr = SPHelper.getAvatar();
        me.salutation = "我";
        itemList.add(me);
        for (RelationOneBean.RelationOneData data : relations) {
            // Relatives with an empty name are left out of the strip.
            if (!TextUtils.isEmpty(data.relation_user_name)) {
                itemList.add(data);
            }
        }
        // The add cell only has res set, with the warm icon used for theme tag 1.
        // notifyByThemeChanged updates this same field later.
        RelationOneBean.RelationOneData add = new RelationOneBean.RelationOneData();
        add.res = SPHelper.getThemeTag() == 1 ? R.mipmap.friend_add_group_icon_warm : R.mipmap.friend_add_group_icon;
        itemList.add(add);
        adapter.notifyDataSetChanged();
    }

    private boolean isMe(RelationOneBean.RelationOneData data) {
        // Compares by reference with the current index-0 object, so only the object created by the
        // latest showList counts as the user.
        return data == itemList.get(0);
    }

    private void selectRelation(RelationOneBean.RelationOneData data) {
        // Selecting the user clears the selection, so the pages fall back to the user's own
        // content.
        selectDetailData = isMe(data) ? null : data;
        showSelectName();
        for (Fragment fragment : fragmentList) {
            if (fragment.getView() == null) {
                continue; // 还没创建的页面创建时会按当前选中的人加载
            }
            // Pages that already have a view are reset so they reload for the newly selected
            // person.
            if (fragment instanceof RelationCreateGalaxyListNewFragment) {
                ((RelationCreateGalaxyListNewFragment) fragment).reset();
            } else if (fragment instanceof RelationCreateGardenListFragment) {
                ((RelationCreateGardenListFragment) fragment).reset();
            }
        }
    }

    private void showSelectName() {
        if (selectDetailData == null) {
            text_select_name.setText("我的纪念馆与花园");
        } else {
            // A non-empty salutation takes priority over the relative's name in the title.
            String name = !TextUtils.isEmpty(selectDetailData.salutation) ? selectDetailData.salutation : selectDetailData.relation_user_name;
            text_select_name.setText(name + "的纪念馆与花园");
        }
    }

    /**
     * 直系亲人列表
     */
    private void getRelationOne() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SPHelper.getLoginUserId());
        helper.sendPOSTRequest(HOST + "/user/relation/network/getOne", RelationOneBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    RelationOneBean bean = (RelationOneBean) response;
                    if (bean.code.equals("200")) {
                        showList(bean.data != null ? bean.data : new ArrayList<RelationOneBean.RelationOneData>());
                        // 选中的人已不在列表中时回到自己
                        if (selectDetailData != null && !containsUser(selectDetailData.relation_user_id)) {
                            // Passing the index-0 object makes isMe true, so this clears the
                            // selection and resets the pages.
                            selectRelation(itemList.get(0));
                        }
                    } else if (bean.code.equals("600")) {
                        LoginUtils.loginAgain(RelationActivity.this);
                    } else {
                        ToastUtils.showText(RelationActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    private boolean containsUser(String userId) {
        // Starts at 1 to skip the user. The add cell has no relation_user_id, so the null check
        // skips it.
        for (int i = 1; i < itemList.size(); i++) {
            String id = itemList.get(i).relation_user_id;
            if (id != null && id.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 分组的关系数据（父母、兄弟姐妹、配偶、子女）
     */
    private void getRelationList() {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SPHelper.getLoginUserId());
        helper.sendPOSTRequest(HOST + "/user/relation/network/getList", RelationBean.class, params, false, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    RelationBean bean = (RelationBean) response;
                    // The cache is replaced only on success with data; otherwise the previous
                    // grouping is kept.
                    if (bean.code.equals("200") && bean.data != null) {
                        relationData = bean.data;
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 选择要添加的关系类型
     */
    private void selectAddType() {
        new AlertDialog.Builder(this)
                .setTitle("添加亲人")
                .setItems(RELATION_TYPE_NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addRelation(which + 1);
                    }
                })
                .show();
    }

    private void addRelation(int type) {
        if (relationData == null) {
            // RelationData is an inner class, so it needs an enclosing RelationBean instance.
            // Without a cached grouping, the limits below never trigger and the selection page
            // receives empty groups.
            relationData = new RelationBean().new RelationData();
        }
        // Parents are capped at two and spouses at one; siblings (3) and children (4) have no cap
        // here. For example, with two parents cached, choosing "父母" only shows a toast.
        if (type == 1 && relationData.parents != null && relationData.parents.size() >= 2) {
            ToastUtils.showText(this, "父母最多添加两位");
            return;
        }
        if (type == 2 && relationData.spouse != null && relationData.spouse.size() >= 1) {
            ToastUtils.showText(this, "配偶最多添加一位");
            return;
        }
        // The type is stored because createRelation runs later, from onActivityResult, and has to
        // send it.
        addType = type;
        Intent intent = new Intent(this, SelectionRelationActivity.class);
        intent.putExtra("relationData", relationData);
        intent.putExtra("type", type);
        startActivityForResult(intent, 1000);
    }

    private void createRelation(String userIds) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("user_ids", userIds);
        params.put("type", addType + "");
        helper.sendPOSTRequest(HOST + "/user/relation/network/create", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean.code.equals("200")) {
                        ToastUtils.showText(RelationActivity.this, "添加成功");
                        // Both lists are reloaded: getOne refreshes the strip and getList
                        // refreshes the cached groups, which the caps depend on.
                        getRelationOne();
                        getRelationList();
                    } else {
                        ToastUtils.showText(RelationActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * 长按：修改称谓 / 删除关系
     */
    private void showRelationOption(final RelationOneBean.RelationOneData data) {
        // The user's own cell has no long-press options.
        if (isMe(data)) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(data.relation_user_name)
                .setItems(new String[]{"修改称谓", "删除关系"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            editSalutation(data);
                        } else {
                            deleteRelation(data);
                        }
                    }
                })
                .show();
    }

    private void editSalutation(final RelationOneBean.RelationOneData data) {
        final EditRelationDialog dialog = new EditRelationDialog(this, R.style.dialog);
        dialog.setOnAddRelationConfirmClickListener(new OnAddRelationConfirmClickListener() {
            @Override
            public void OnAddRelationConfirmClick(String relation) {
                // Blank input keeps the dialog open and shows a hint. Otherwise the trimmed text
                // is sent.
                if (TextUtils.isEmpty(relation.trim())) {
                    ToastUtils.showText(RelationActivity.this, "请输入称谓");
                    return;
                }
                dialog.dismiss();
                doEditSalutation(data.relation_user_id, relation.trim());
            }
        });
        dialog.show();
    }

    private void doEditSalutation(String relationUserId, String salutation) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("relation_user_id", relationUserId);
        params.put("salutation", salutation);
        helper.sendPOSTRequest(HOST + "/user/relation/network/setRalutation", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean.code.equals("200")) {
                        // The strip is reloaded so the new salutation appears in the cell and,
                        // through getOne, in the title when it is reselected.
                        getRelationOne();
                        getRelationList();
                    } else {
                        ToastUtils.showText(RelationActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    private void deleteRelation(final RelationOneBean.RelationOneData data) {
        DeleteNoticeDialog dialog = new DeleteNoticeDialog(this, "确认删除与「" + data.relation_user_name + "」的关系吗？", R.style.dialog);
        dialog.setOnDeleteClickListener(new DeleteNoticeDialog.OnDeleteClickListener() {
            @Override
            public void onDeleteClick() {
                // Deletion is sent only after the dialog's delete button is pressed.
                doDeleteRelation(data.relation_user_id);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void doDeleteRelation(String relationUserId) {
        GsonRequestHelper helper = new GsonRequestHelper(this);
        Map<String, String> params = new HashMap<>();
        params.put("relation_user_id", relationUserId);
        helper.sendPOSTRequest(HOST + "/user/relation/network/delete", BaseBean.class, params, true, null);
        helper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if (response != null) {
                    BaseBean bean = (BaseBean) response;
                    if (bean.code.equals("200")) {
                        ToastUtils.showText(RelationActivity.this, "已删除");
                        getRelationOne();
                        getRelationList();
                    } else {
                        ToastUtils.showText(RelationActivity.this, bean.msg);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1000 from the selection page carries the chosen ids as a JSON array string. An
        // empty extra sends nothing.
        if (resultCode == 1000 && data != null) {
            // SelectionRelationActivity 返回选中的亲友 id（JSON 数组）
            String userIds = data.getStringExtra("user_ids");
            if (!TextUtils.isEmpty(userIds)) {
                createRelation(userIds);
            }
        } else if (requestCode == 10103 && resultCode == RESULT_OK) {
            // 花园页面的 QQ 分享结果
            ((RelationCreateGardenListFragment) fragmentList.get(1)).share();
        }
    }

    public void back(View view) {
        finish();
    }

    private void setTabColors() {
        // Only theme tags 0 and 1 set tab colours; any other tag leaves the current colours
        // unchanged.
        if (SPHelper.getThemeTag() == 0) {
            indicator.setTabTextColors(0xFF8F929B, 0xFFFFFFFF);
        } else if (SPHelper.getThemeTag() == 1) {
            indicator.setTabTextColors(0xFFD6C7B6, 0xFFFFFFFF);
        }
    }

    @Override
    public void notifyByThemeChanged() {
        MarioResourceHelper helper = MarioResourceHelper.getInstance(getContext());
        helper.setBackgroundResourceByAttr((RelativeLayout) findViewById(R.id.custom_id_app_background), R.attr.custom_attr_app_bg);
        helper.setTextColorByAttr((TextView) findViewById(R.id.text_select_name), R.attr.custom_attr_galaxy_sub_text_color);
        if (indicator != null) {
            setTabColors();
        }
        // Relies on the add cell being the last item, and updates its icon for the new theme.
        if (adapter != null && itemList.size() > 0) {
            // 添加格的图片跟随主题
            itemList.get(itemList.size() - 1).res = SPHelper.getThemeTag() == 1 ? R.mipmap.friend_add_group_icon_warm : R.mipmap.friend_add_group_icon;
            adapter.notifyDataSetChanged();
        }
    }
}
