/*
 * Lets the user pick family contacts for a relation. initView reads the passed relation data and
 * selection type, wires up the search box and list, then loads contacts from the server. Each
 * successful load flags people already in relationData, gives each person a first-letter index,
 * sorts them and regroups them into letter sections, refilling friendTitleList in place because
 * the adapter holds that same list. Taps toggle a per-person isSelected flag, capped by type, and
 * select returns the chosen ids as a JSON array string with result code 1000. relationData must be
 * set before any load completes, since getPeopleInRelation reads its fields directly.
 */
package com.symevik.remes.ui.relation;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.symevik.remes.R;
import com.symevik.remes.interfaces.OnTitleItemClickListener;
import com.symevik.remes.theme.activities.BaseActivity;
import com.symevik.remes.theme.helpers.MarioResourceHelper;
import com.symevik.remes.ui.friend.bean.FriendBean;
import com.symevik.remes.ui.relation.adapter.MyFriendTitleAdapter;
import com.symevik.remes.ui.relation.bean.RelationBean;
import com.symevik.remes.utils.LetterComparator;
import com.symevik.remes.utils.ToastUtils;
import com.symevik.remes.utils.TopBarUtils;
import com.symevik.remes.utils.Utils;
import com.symevik.remes.volley.GsonRequestHelper;
import com.nanchen.wavesidebar.FirstLetterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 选择关系信息界面
 */
public class SelectionRelationActivity extends BaseActivity {

    private RecyclerView recycler_people;
    private EditText edit_search_key;


    /**
     * 页面传入的关系数据
     */
    private RelationBean.RelationData relationData;
    /**
     * Letter sections shown by the list. The adapter is built on this very instance, so updates
     * must change its contents rather than assign a new list.
     */
    private List<FriendBean.FriendTitleBean> friendTitleList = new ArrayList<>();
    private MyFriendTitleAdapter friendAdapter;
    /**
     * Selection mode from the intent: 1 caps selections at two parents, 2 caps them at one spouse,
     * and any other value, including the default 0, has no cap.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection_relation);
        TopBarUtils.initStatusBar(this);
        initView();
    }

    @Override
    public void notifyByThemeChanged() {

        // Re-applies the app background from the current theme attribute when the theme changes.
        MarioResourceHelper.getInstance(getContext()).setBackgroundResourceByAttr(findViewById(R.id.custom_id_app_background),R.attr.custom_attr_app_bg);
    }

    /**
     * Reads the intent extras before anything uses them, then builds the list and starts the first
     * load with a progress dialog.
     */
    public void initView(){
        relationData = (RelationBean.RelationData) getIntent().getSerializableExtra("relationData");
        type = getIntent().getIntExtra("type",0);
        edit_search_key = (EditText) findViewById(R.id.edit_search_key);
        edit_search_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action triggers a keyword search. Returning true
                // consumes that action, and other actions fall through to default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                        Utils.hideSoftKeyBoard(SelectionRelationActivity.this,edit_search_key);
                    String editTxt = edit_search_key.getText().toString();
                    if(!TextUtils.isEmpty(editTxt)){
                        getFriendList(editTxt,true);
                    }else{
                        ToastUtils.showText(SelectionRelationActivity.this,"请输入搜索关键字");
                    }
                    return true;
                }
                return false;
            }
        });

        edit_search_key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Clearing the box reloads the unfiltered list quietly, without a dialog, so the full
            // list comes back once the keyword is deleted. Non-empty edits wait for the search
            // action.
            @Override
            public void afterTextChanged(Editable s) {
                String editTxt = edit_search_key.getText().toString();
                if(TextUtils.isEmpty(editTxt)){
                    getFriendList("",false);
                }
            }
        });

        recycler_people = (RecyclerView) findViewById(R.id.recycler_people);
        setRecyclerView(recycler_people,friendTitleList);
        getFriendList("",true);
    }

    /**
     * 设置亲友列表
     */
    private void setRecyclerView(RecyclerView recyclerView, List<FriendBean.FriendTitleBean> friendTitleList ){
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter reports the section index and the item index within that section, and
        // selectRelation uses both to find the person.
        friendAdapter = new MyFriendTitleAdapter(this,friendTitleList);
        friendAdapter.setOnTitleItemClickListener(new OnTitleItemClickListener() {
            @Override
            public void onItemClick(int titlePosition, int itemPosition) {
                //选择关系
                selectRelation(titlePosition,itemPosition);
            }
        });

        recyclerView.setAdapter(friendAdapter);
    }

    /**
     * 选择关系
     */
    private void selectRelation(int titlePosition, int itemPosition){
        // Counts selections across all sections before changing one, so each cap applies to the
        // whole list. With type 1 and two people ticked, tapping a ticked person clears that tick,
        // while tapping a third person shows the limit toast and changes nothing.
        FriendBean.FriendData tFriendData = friendTitleList.get(titlePosition).friendList.get(itemPosition);
        boolean isSelected = tFriendData.isSelected;
        //选择父母
        if(type == 1){
            if(getSelectedSize() == 2){
                if(isSelected){
                    tFriendData.isSelected = false;
                    friendAdapter.notifyDataSetChanged();
                }else{
                    ToastUtils.showText(this,"父母最多选两个");
                }
            }else{
                tFriendData.isSelected = !isSelected;
                friendAdapter.notifyDataSetChanged();
            }
        }//选择配偶
        else if(type == 2){
            if(getSelectedSize() == 1){
                if(isSelected){
                    tFriendData.isSelected = false;
                    friendAdapter.notifyDataSetChanged();
                }else{
                    ToastUtils.showText(this,"配偶最多选一个");
                }
            }else{
                tFriendData.isSelected = !isSelected;
                friendAdapter.notifyDataSetChanged();
            }
        }//其他关系
        else{
            // Other types toggle freely with no limit.
            tFriendData.isSelected = !isSelected;
            friendAdapter.notifyDataSetChanged();
        }

    }

    /**
     * 获取选中联系人数量
     */
    private int getSelectedSize(){
        // Walks every section and item on each call. The count feeds the caps in selectRelation.
        int selectSize = 0;
        for(int i = 0 ;i < friendTitleList.size() ;i ++){
            List<FriendBean.FriendData> friendList = friendTitleList.get(i).friendList;
            for(int j = 0; j < friendList.size(); j ++){
                if(friendList.get(j).isSelected){
                    selectSize = selectSize + 1;
                }
            }
        }

        return selectSize;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from another screen reloads the list without a dialog and keeps the current
        // search keyword, where an empty keyword means all contacts.
        Utils.hideSoftKeyBoard(this,edit_search_key);
        String editTxt = edit_search_key.getText().toString();
        if(!TextUtils.isEmpty(editTxt)){
            getFriendList(editTxt,false);
        }else{
            getFriendList("",false);
        }
    }

    /**
     * 获取好友列表
     */
    private void getFriendList(String searchKey,boolean isShowDialog){

        GsonRequestHelper requestHelper = new GsonRequestHelper(this);

        Map<String,String> map = new HashMap<String,String>();
        // Asks for one page of up to 1000 contacts filtered by the keyword. An empty word requests
        // the unfiltered list.
        map.put("offset","1");
        map.put("limit","1000");
        map.put("word",searchKey);

        requestHelper.sendPOSTRequest("https://app.example/api/contact/getFamilyList", FriendBean.class,map,isShowDialog,null);
        requestHelper.setOnResponseListener(new GsonRequestHelper.OnResponseListener() {
            @Override
            public void onSuccess(Object response) {
                if(response != null){
                    FriendBean tFriendBean = (FriendBean) response;
                    if(tFriendBean != null){
                        // Only a code of "200" counts as success. Any other code shows the
                        // server's msg as a toast and leaves the list as it was.
                        if(tFriendBean.code.equals("200")){
                            List<FriendBean.FriendData> allFriendList = tFriendBean.data;
                            //获取已在关系中的人
                            List<RelationBean.RelationDetailData>  inRelationPeople = getPeopleInRelation();
                            // Flags each contact whose id matches a relation_user_id already in
                            // relationData. The flag is only ever set to true here, and the nested
                            // scan compares every contact with every relation entry.
                            for(int i = 0 ;i < allFriendList.size() ;i ++){
                                FriendBean.FriendData tFriendData = allFriendList.get(i);
                                for(int j = 0 ;j < inRelationPeople.size(); j ++){
                                    RelationBean.RelationDetailData tRelationData = inRelationPeople.get(j);
                                    if(tFriendData.id.equals(tRelationData.relation_user_id)){
                                        tFriendData.isInRelation = true;
                                    }
                                }
                            }
                            //设置姓名首字母
                            for(FriendBean.FriendData friendData : allFriendList){
                                friendData.index = FirstLetterUtil.getFirstLetter(friendData.name);
                            }
                            //按首字母排序
                            Collections.sort(allFriendList, new LetterComparator());
                            List<FriendBean.FriendTitleBean> friendTitleBeen = parseFriendList(allFriendList);
                            if(friendTitleBeen.size() > 0){
                                // The list is cleared and refilled in place so the adapter, which
                                // shares it, sees the new data. An empty result leaves no sections
                                // at all.
                                friendTitleList.clear();
                                friendTitleList.addAll(friendTitleBeen);
                                friendAdapter.notifyDataSetChanged();
                            }else{
                                friendTitleList.clear();
                                friendAdapter.notifyDataSetChanged();
                            }
                        }else{
                            ToastUtils.showText(SelectionRelationActivity.this,tFriendBean.msg);
                        }
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * 获取所有在关系里面的人
     */
    private List<RelationBean.RelationDetailData> getPeopleInRelation(){

        // Merges parents, siblings, children and spouse in that order and skips null or empty
        // lists. The result is used only for id matching.
        List<RelationBean.RelationDetailData> peopleList = new ArrayList<>();

        List<RelationBean.RelationDetailData> fatherList = relationData.parents;
        List<RelationBean.RelationDetailData> brotherList = relationData.brothers_and_sisters;
        List<RelationBean.RelationDetailData> childrenList = relationData.children;
        List<RelationBean.RelationDetailData> spouseList = relationData.spouse;

        if(fatherList != null && fatherList.size() > 0 ){
            peopleList.addAll(fatherList);
        }

        if(brotherList != null && brotherList.size() > 0 ){
            peopleList.addAll(brotherList);
        }

        if(childrenList != null && childrenList.size() > 0 ){
            peopleList.addAll(childrenList);
        }

        if(spouseList != null && spouseList.size() > 0 ){
            peopleList.addAll(spouseList);
        }

        return  peopleList;

    }



    /**
     * 解析联系人数据
     */
    private List<FriendBean.FriendTitleBean> parseFriendList(List<FriendBean.FriendData> allFriendList) {
        // This local list shadows the field. Each contact is appended to the section whose title
        // equals its index, or else starts a new section, so sections appear in order of first
        // appearance.
        List<FriendBean.FriendTitleBean> friendTitleList = new ArrayList<>();
        for (FriendBean.FriendData friendData : allFriendList) {
            if (isHasSameLetter(friendTitleList, friendData)) {
                // Cannot be null here, because isHasSameLetter has just found a section with this
                // exact title.
                List<FriendBean.FriendData> friendList = getFriendInLetter(friendTitleList, friendData);
                friendList.add(friendData);

            } else {
                FriendBean.FriendTitleBean friendTitle = new FriendBean.FriendTitleBean();
                friendTitle.title = friendData.index;
                List<FriendBean.FriendData> friendList = new ArrayList<>();
                friendList.add(friendData);

                friendTitle.friendList = friendList;
                friendTitleList.add(friendTitle);

            }
        }
        return friendTitleList;
    }

    /**
     * 是否相同联系人首字母
     */
    private boolean isHasSameLetter(List<FriendBean.FriendTitleBean> titleDates, FriendBean.FriendData friendData) {
        for (FriendBean.FriendTitleBean friendTitleBean : titleDates) {
            // Linear scan of the section titles, matching the index as an exact string.
            if (friendTitleBean.title.equals(friendData.index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取相同联系人首字母集合
     */
    private List<FriendBean.FriendData> getFriendInLetter(List<FriendBean.FriendTitleBean> titleDates, FriendBean.FriendData friendData) {
        for (FriendBean.FriendTitleBean friendTitleBean : titleDates) {
            if (friendTitleBean.title.equals(friendData.index)) {
                return friendTitleBean.friendList;
            }
        }
        // Returns null only when no section has this index, and the caller checks with
        // isHasSameLetter first.
        return null;
    }

    public void back(View v){
        finish();
    }

    public void select(View v){

        //返回所有选中数据
        ArrayList<FriendBean.FriendData> friendSelectList = new ArrayList<>();
        // Gathers the ticked people from every section, in display order.
        for(int i = 0 ;i < friendTitleList.size() ; i ++){
            List<FriendBean.FriendData> friendList = friendTitleList.get(i).friendList;
            for(int j = 0 ; j < friendList.size() ; j ++){
                FriendBean.FriendData tFriendData = friendList.get(j);
                if(tFriendData.isSelected){
                    friendSelectList.add(tFriendData);
                }
            }
        }

        // With nothing ticked, the screen stays open with a prompt instead of returning an empty
        // result.
        if(friendSelectList.size() == 0){
            ToastUtils.showText(this,"请选择至少一个亲友");
        }else{
            //选中亲友的 id
            String jsonArray = getFriendJson(friendSelectList);
            //返回数据
            Intent intent = new Intent(this,RelationActivity.class);
            // The ids go in the "user_ids" extra as a JSON array string, and result code 1000
            // marks a confirmed choice.
            intent.putExtra("user_ids",jsonArray);
            setResult(1000,intent);
            finish();
        }

    }

    /**
     * 转换成json数组
     */
    private String getFriendJson(List<FriendBean.FriendData>  friendSelectList){
        // Puts each id in list order and then serialises, so ids a and b give a two-element JSON
        // array in that order.
        JSONArray selectList = new JSONArray();
        for(int i = 0 ;i < friendSelectList.size(); i ++){
            selectList.put(friendSelectList.get(i).id);
        }
        return selectList.toString();
    }

}
