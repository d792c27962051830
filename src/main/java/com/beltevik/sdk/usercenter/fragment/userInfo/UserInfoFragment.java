/*
 * Shows and edits the signed-in user's profile (nickname, username, id, sex, birthday, region) as
 * a list, with a screenshot entry and a button that saves the list as an image. onCreateView
 * builds the views, then initData fills the adapter with fixed rows and calls getData, which
 * fetches the profile and refreshes those rows. Tapping a row goes through clickItem: sex,
 * birthday and region open a picker that saves to the server and calls getData again; username and
 * nickname open child fragments whose callbacks rerun initData and notify mBackListener. The
 * username stored in SharedPrefs and the fields userInfoModel, mIsNamed and mUserName are shared
 * state that only getData fills in.
 */
package com.beltevik.sdk.usercenter.fragment.userInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.ilongyuan.sdk.common.R;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.helper.SharedPrefs;
import com.beltevik.sdk.i.ILongNomalCallback;
import com.beltevik.sdk.modle.AddressPickBean;
import com.beltevik.sdk.modle.SexDialogBean;
import com.beltevik.sdk.usercenter.BaseFragment;
import com.beltevik.sdk.usercenter.adapter.CenterUserInfoAdapter;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.helper.ToastTool;
import com.beltevik.sdk.usercenter.model.CenterUserInfoModel;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.beltevik.sdk.usercenter.widget.CenterDialogLy;
import com.beltevik.sdk.usercenter.widget.FullyLinearLayoutManager;
import com.beltevik.sdk.usercenter.widget.ItemClickSupport;
import com.dalnovo.utils.LoadingDialogHelper;
import com.beltevik.sdk.usercenter.widget.pickerview.OptionsPickerView;
import com.beltevik.sdk.usercenter.widget.pickerview.TimePickerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.beltevik.util.ScreenshotUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

@SuppressLint("ValidFragment")
public class UserInfoFragment extends BaseFragment {

    /**
     * Owns the rows shown in infoRecyclerView; its row order must match mLists, because click
     * positions index into mLists.
     */
    private CenterUserInfoAdapter mAdapter;

    private RecyclerView infoRecyclerView;
    private Button save_image_matrix;

    private LinearLayoutManager infoViewManager;
    /**
     * Rows built by initData; clickItem receives mLists.get(position), so this list and the
     * adapter data must stay in the same order.
     */
    private ArrayList<Object> mLists;
    // 选项1省份的列表
    private ArrayList<AddressPickBean> options1Items = new ArrayList<>();
    // 选项2城市的列表
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Built lazily on the first birthday tap and reused after that.
     */
    private TimePickerView pvTime;// 时间选择器
    /**
     * Built together with the province and city lists on the first region tap, and only while both
     * lists are empty.
     */
    private OptionsPickerView mPvOptions;// 省市选择器

    // 管理中心类型
    public static final int TYPE_SEX = 2001;
    /**
     * Row ids are stored on each UserCenterModel through setId and are the values clickItem
     * switches on.
     */
    public static final int TYPE_USERNAME = 2002;
    public static final int TYPE_NICK = 2003;
    public static final int TYPE_UID = 2004;
    public static final int TYPE_SCORE = 2005;
    public static final int TYPE_LEVEL = 2006;
    public static final int TYPE_AGE = 2007;
    public static final int TYPE_LOCATION = 2008;
    public static final int TYPE_SCREENSHOT = 2009;

    /**
     * Starts empty so clickItem can read it before the first fetch; getData replaces it with each
     * successful response.
     */
    CenterUserInfoModel userInfoModel = new CenterUserInfoModel();

    /**
     * Stays -1 until getData parses the server's named flag; the username row checks it against 0.
     */
    private int mIsNamed = -1;// 未命名则弹出提示修改用户名的弹窗
    private String mUserName = "";// 未命名则弹出提示修改用户名的弹窗
    /**
     * Called after the username or nickname is changed, so the host can react to the new profile.
     */
    public OnBackListener mBackListener;

    @SuppressLint("ValidFragment")
    public UserInfoFragment(OnBackListener appNoticeBack) {
        mBackListener = appNoticeBack;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Runs the BaseFragment setup before this fragment's layout is inflated.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.ilong_user_center_userinfo, container, false);
        initView(view);

        // Clears any username kept from an earlier session, so the username screen gets an empty
        // string until getData stores the fresh one.
        SharedPrefs.putString(mActivity, "key_center_username", "");

        // The views and the adapter must exist before initData runs, because it clears and fills
        // mAdapter.
        initData();
        initClick();
        return view;
    }



    /**
     * 控件点击监听
     */
    private void initClick() {

        // Registered through a static setter on the child fragment; a successful rename rebuilds
        // the list, fetches again and tells the host.
        CenterInfoChangeUserNameFragment.setOnUserNameChangeListener(new CenterInfoChangeUserNameFragment.OnUserNameChangeListener() {
            @Override
            public void OnUserNameChange() { // 用户名修改成功回调
                initData();
                if (mBackListener != null) mBackListener.OnBack();
            }
        });

        // 跳转对应页面
        ItemClickSupport.addTo(infoRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, View view, int position) {
                // Every row, including the one with no id, is cast to UserCenterModel; a row whose
                // id has no case falls through the switch and does nothing.
                UserCenterModel item = (UserCenterModel) mLists.get(position);
                clickItem(item);
            }
        });
    }

    /**
     * 子项点击事件
     * 性别，年龄，地址
     */
    private void clickItem(UserCenterModel item) {
        // Each case either opens a picker or dialog, or moves to a child fragment; every server
        // save that succeeds ends in getData, which redraws the values.
        switch (item.getId()) {

            case TYPE_SEX:

                CenterDialogLy.Builder builder = new CenterDialogLy.Builder(mActivity);
                builder.isHasCancelBtn(true);
                builder.setTitle(R.string.center_userinfo_sex_dialog_title);
                // getSex holds a numeric string once the info has loaded (null before: nothing is
                // marked). The server code is 1-based: 1 and 2 match the first two entries, 3
                // matches the secret option. Any other value leaves every entry unmarked.
                int pos = TextUtils.isEmpty(userInfoModel.getSex()) ? 0 : Integer.parseInt(userInfoModel.getSex());
                ArrayList<SexDialogBean> itemLists = new ArrayList<>();
                SexDialogBean itemMale = new SexDialogBean(getString(R.string.frag_user_1), false);
                SexDialogBean itemFemale = new SexDialogBean(getString(R.string.frag_user_2), false);
                SexDialogBean itemSecret = new SexDialogBean(getString(R.string.sex_secret), false);
                itemLists.add(itemMale);
                itemLists.add(itemFemale);
                itemLists.add(itemSecret);
                for (int i = 0; i < itemLists.size(); i++) {
                    // Example: a stored sex of "2" marks index 1 (the second entry), and index 2
                    // is marked only for "3".
                    if (i + 1 == pos) {
                        itemLists.get(i).setDisPlayImage(true);
                    } else {
                        itemLists.get(i).setDisPlayImage(false);
                    }
                }

                builder.setItemLists(itemLists);
                // This second call overrides the earlier isHasCancelBtn(true), so the dialog is
                // built without a cancel button.
                builder.isHasCancelBtn(false);
                builder.setListener(new CenterDialogLy.OnBottomDialogItemClickListener() {
                    @Override
                    public void onItemClick(int position) {

                        // The list position is 0-based and the server code is 1-based, so tapping
                        // the third entry (position 2) saves 3. That code marks the same entry the
                        // next time the dialog opens.
                        LySdkUserApi.saveUserSex(position+1, new IHttpCallback() {
                            @Override
                            public void onFail(IOException e) {
                                ToastTool.showShortToast(mActivity, R.string.center_tip_modify_fail);
                            }

                            @Override
                            public void onResponse(String result) {

                                // Only a successful result refreshes the data; a failure reported
                                // in the response body shows no toast here.
                                if (NetworkUtils.isReturnSuc(mActivity, result)) {
                                    ToastTool.showShortToast(mActivity, R.string.center_tip_modify_suc);
                                    getData();
                                }
                            }
                        });

                    }
                });
                builder.create().show();
                break;

            case TYPE_USERNAME:
                if(mIsNamed == 0 && ! TextUtils.isEmpty(mUserName) && mUserName.matches("^ly\\w{13}$") | mUserName.matches("^[a-f,0-9]{13}$")){
                    CenterInfoChangeUserNameFragment userNameFragment = new CenterInfoChangeUserNameFragment(new ILongNomalCallback() {
                        @Override
                        public void onBack() {
                            initData();
                            if (mBackListener != null) mBackListener.OnBack();
                        }
                    });
                    String tag = CenterInfoChangeUserNameFragment.class.getName();
                    // Reads the username that getData stored; it is empty if no fetch has
                    // succeeded since onCreateView cleared it.
                    String userName = SharedPrefs.getString(mActivity, "key_center_username", "");
                    jumpNextFragmentWithData(userNameFragment, tag, userName);

                }
                break;

            case TYPE_NICK:
                // An empty nickname is treated as profile data not yet loaded, so the network
                // error toast is shown in place of the edit screen.
                if(!TextUtils.isEmpty(userInfoModel.getNickName())){
                    CenterInfoChangeNickFragment nickFragment = new CenterInfoChangeNickFragment(new ILongNomalCallback() {
                        @Override
                        public void onBack() {
                            initData();
                            if (mBackListener != null) mBackListener.OnBack();
                        }
                    });
                    String tag = CenterInfoChangeNickFragment.class.getName();
                    String nickName = userInfoModel.getNickName();
                    jumpNextFragmentWithData(nickFragment, tag, nickName);

                }else{
                    ToastTool.showShortToast(mActivity, CommonStrings.netError);
                }
                break;

            case TYPE_AGE:
                try {
                    if (pvTime == null) {
                        initTimePicker();
                    }
                    // The try block also catches any exception thrown while building the picker,
                    // so a failure just leaves the tap without effect.
                    pvTime.show();
                }  catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case TYPE_LOCATION:
                try {
                    // Both lists empty means province.json has not been parsed yet. If the asset
                    // yields nothing, the lists stay empty and the next tap tries again.
                    if (options1Items.size() == 0 && options2Items.size() == 0) { // 初始化省市数据
                        initJsonData();
                        initCityPicker();
                    }
                    mPvOptions.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case TYPE_SCREENSHOT://截图
                ScreenshotUtil.takeScreenshot(mActivity);
                // The toast is shown right after the call, whatever the screenshot call did.
                Toast.makeText(mActivity, R.string.frag_user_3, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Takes the whole window's drawing cache and crops it to the given view's on-screen rectangle.
     * Example: a 1080x1500 view at screen position (0, 200) gives the pixels from x 0 to 1080 and
     * y 200 to 1700. Returns null when the cache is null.
     */
    private Bitmap getBitmap(View view) {
        View screenView = this.getActivity().getWindow().getDecorView();
        screenView.setDrawingCacheEnabled(true);
        screenView.buildDrawingCache();
        Bitmap bitmap = screenView.getDrawingCache();
        if (bitmap != null) {
            int width = view.getWidth();
            int height = view.getHeight();
            int[] locations = new int[2];
            view.getLocationOnScreen(locations);
            bitmap = Bitmap.createBitmap(bitmap, locations[0], locations[1], width, height);
        }
        return bitmap;
    }

    private void initData() {
        LoadingDialogHelper.startProgressDialog(mActivity);
        // A new list replaces the old one, so repeated calls rebuild the rows and do not append to
        // them.
        mLists = new ArrayList<>();

        mAdapter.clearData();
        UserCenterModel item = new UserCenterModel();
        item.setId(TYPE_NICK);
        item.setName(getString(R.string.text_nickname));
        // The row type codes 3004, 3005 and 3006 are passed to CenterUserInfoAdapter, which
        // decides how each row is drawn.
        item.setType(3004);
        mLists.add(item);

        //标题-用户名
        item = new UserCenterModel();
        item.setId(TYPE_USERNAME);
        item.setName(getString(R.string.center_userinfo_username));
        item.setType(3004);
        mLists.add(item);

        //标题-id
        item = new UserCenterModel();
        item.setId(TYPE_UID);
        item.setName(getString(R.string.center_userinfo_uid));
        item.setType(3006);
        mLists.add(item);

        //标题-性别
        item = new UserCenterModel();
        item.setId(TYPE_SEX);
        item.setName(getString(R.string.center_userinfo_sex));
        item.setType(3004);
        mLists.add(item);

        //标题-生日
        item = new UserCenterModel();
        item.setId(TYPE_AGE);
        item.setName(getString(R.string.center_userinfo_birthday));
        item.setType(3004);
        mLists.add(item);

        //标题-地区
        item = new UserCenterModel();
        item.setId(TYPE_LOCATION);
        item.setName(getString(R.string.center_userinfo_address));
        item.setType(3004);
        mLists.add(item);

        // This row has a type but no id or name, so tapping it matches no case in clickItem.
        item = new UserCenterModel();
        item.setType(3005);
        mLists.add(item);

        //截图
        item = new UserCenterModel();
        item.setId(TYPE_SCREENSHOT);
        item.setName(getString(R.string.center_userinfo_screenshut));
        item.setType(3004);
        mLists.add(item);

        mAdapter.addDatas(mLists);

        // The rows show only their titles until getData returns and refreshAllData fills in the
        // values.
        getData();
    }

    private void getData() {
        LySdkUserApi.getUserInfoHome(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                // A failed request only closes the loading dialog; the old values stay on screen.
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onResponse(String result) {
                try {
                    // Returns null when the response is not a success, and then the model and rows
                    // are left as they were.
                    String data = NetworkUtils.getReturnData(mActivity, result);
                    if (data != null) {
                        userInfoModel = JSON.parseObject(data, CenterUserInfoModel.class);

                        SharedPrefs.putString(mActivity, "key_center_username",userInfoModel.getUserName());
                        mAdapter.refreshAllData(userInfoModel);
                        // The adapter is refreshed before this parse, so a non-numeric named flag
                        // still updates the screen but leaves mIsNamed and mUserName unchanged.
                        mIsNamed = Integer.parseInt(userInfoModel.getIsNamed());
                        mUserName = userInfoModel.getUserName();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success, null data or a caught exception alike, so the loading dialog
                // opened by initData or onHiddenChanged is always closed.
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }


    private void initView(View view) {
        setUserCenterTitle(R.string.center_userinfo_title);
        infoRecyclerView = (RecyclerView) view.findViewById(R.id.rv_center_home);
        save_image_matrix = (Button) view.findViewById(R.id.save_image_matrix);
        // FullyLinearLayoutManager is used in place of the plain LinearLayoutManager that the
        // field type names.
        infoViewManager = new FullyLinearLayoutManager(mActivity);
        infoRecyclerView.setLayoutManager(infoViewManager);
        mAdapter = new CenterUserInfoAdapter(mActivity);
        infoRecyclerView.setAdapter(mAdapter);

        save_image_matrix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A null bitmap from getBitmap makes compress throw inside saveImageToGallery,
                    // and this catch absorbs that.
                    saveImageToGallery(getActivity(), getBitmap(infoRecyclerView));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private String getTime(Date date) {//可根据需要自行截取数据显示
        // The date pattern comes from a string resource, so the birthday text sent to the server
        // follows the format given there.
        SimpleDateFormat format = new SimpleDateFormat(getString(R.string.frag_user_4));
        return format.format(date);
    }

    /**
     * 初始化时间
     */
    private void initTimePicker() {
        //选中默认当前时间，同时作为结束日期
        Calendar selectedDate = Calendar.getInstance();
        //开始日期
        Calendar startCalendar = Calendar.getInstance();
        // Calendar months are 0-based, so (1900, 0, 1) is 1 January 1900, the earliest date the
        // picker allows.
        startCalendar.set(1900, 0, 1);
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(2019, 11, 28);

        //时间选择器
        pvTime = new TimePickerView.Builder(getActivity(), new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picked date is sent as formatted text; a success shows a toast and fetches
                // the profile again so the birthday row updates.
                LySdkUserApi.saveUserBirthday(getTime(date), new IHttpCallback() {
                    @Override
                    public void onFail(IOException e) {
                        ToastTool.showShortToast(mActivity, R.string.center_tip_modify_fail);

                    }

                    @Override
                    public void onResponse(String result) {
                        if (NetworkUtils.isReturnSuc(mActivity, result)) {
                            ToastTool.showShortToast(mActivity, R.string.center_tip_modify_suc);
                            getData();
                        }
                    }
                });

            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .setLabel(getString(R.string.pickerview_year), getString(R.string.pickerview_month), getString(R.string.pickerview_day), "", "", "")//设置空字符串以隐藏单位提示   hide label
                .isCenterLabel(false) //是否显示为对齐样式
                .setDate(selectedDate)
                .setRangDate(startCalendar, selectedDate)
                .setBackgroundId(0x90000000) //设置外部遮罩颜色
                .setSubmitText(CommonStrings.confirmText)
                .setCancelText(CommonStrings.cancelText)
                .setDividerColor(0xffe4e4e4)
                .setSubCalSize(15)
                .setSubmitColor(0xFF666666).setCancelColor(0xFF666666)
                .setTitleBgColor(0xFFF5F7F9)
                .setBgColor(0xFFFFFFFF)
                .setContentSize(18)
                .setOutSideCancelable(true)
                .build();

    }

    /**
     * 初始化省市选择器
     */
    private void initCityPicker() {
        mPvOptions = new OptionsPickerView.Builder(getActivity(), new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                LySdkUserApi.saveUserAddress(options1Items.get(options1).getPickerViewText(), options2Items.get(options1).get(options2), new IHttpCallback() {
                    @Override
                    public void onFail(IOException e) {
                        ToastTool.showShortToast(mActivity, R.string.center_tip_modify_fail);
                    }

                    @Override
                    public void onResponse(String result) {
                        if (NetworkUtils.isReturnSuc(mActivity, result)) {
                            ToastTool.showShortToast(mActivity, R.string.center_tip_modify_suc);
                            getData();
                        }
                    }
                });

            }
        }).setBackgroundId(0x90000000) //设置外部遮罩颜色
                .setSubmitText(CommonStrings.confirmText)
                .setCancelText(CommonStrings.cancelText)
                .setDividerColor(0xffe4e4e4)
                .setSubCalSize(15)
                .setSubmitColor(0xFF666666).setCancelColor(0xFF666666)
                .setTitleBgColor(0xFFF5F7F9)
                .setBgColor(0xFFFFFFFF)
                .setContentTextSize(18)
                .setCyclic(false, false, false)
                .setSelectOptions(0, 0, 0)
                .setOutSideCancelable(true)
                .build();

        // Needs options1Items and options2Items already filled by initJsonData, since the picker
        // reads both lists from this call.
        mPvOptions.setPicker(options1Items, options2Items);//二级选择器
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fetches again each time the fragment is shown, so values changed on other screens appear
        // here.
        if(!hidden){
            LoadingDialogHelper.startProgressDialog(mActivity);
            getData();
        }
    }

    /**
     * 解析数据
     */
    private void initJsonData() {//解析数据

        // Reads the whole asset as one string; getJson returns an empty string if the file can't
        // be opened.
        String JsonData = getJson(getActivity(), "province.json");//获取assets目录下的json文件数据

        ArrayList<AddressPickBean> jsonBean = parseData(JsonData);//转成实体

        /**
         * 添加省份数据
         */
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）

            // Filled with one empty entry per city but never stored in a field, so the picker gets
            // only two levels.
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）


            for (int c = 0; c < jsonBean.get(i).getCity().size(); c++) {//遍历该省份的所有城市
                String cityName = jsonBean.get(i).getCity().get(c);
                cityList.add(cityName);//添加城市

                ArrayList<String> cityAreaList = new ArrayList<>();
                cityAreaList.add("");
                province_AreaList.add(cityAreaList);
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList);
        }

    }

    /**
     * Joins the lines without newline characters, which still parses as JSON; on an IOException it
     * returns whatever was read before the error.
     */
    private String getJson(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }


    /**
     * org.json splits the array and fastjson maps each element to AddressPickBean. The first
     * failure ends parsing but keeps the entries added so far, and input that is not a JSON array
     * gives an empty list.
     */
    private ArrayList<AddressPickBean> parseData(String result) {
        ArrayList<AddressPickBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            for (int i = 0; i < data.length(); i++) {
                AddressPickBean entity = JSON.parseObject(data.optJSONObject(i).toString(), AddressPickBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }


    @Override
    public void onResume() {
        // The back icon and title are set again on every resume, since child fragments can change
        // the shared header.
        setBackIconVisiable(true);
        setUserCenterTitle(R.string.center_userinfo_title);
        super.onResume();
    }

    /**
     * 保存到相册
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        //首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "LyImage");
        // mkdir creates only the last folder; its result is not checked, and a failed write is
        // then caught below.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The current time in milliseconds gives a new file name for each save.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try
        {
            FileOutputStream fos = new FileOutputStream(file);

            //通过io流的方式来压缩保存图片
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A failed write returns early, so no gallery entry, broadcast or toast follows.
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        try {
            // Inserts a copy of the written file into the system image store; a
            // FileNotFoundException here is logged and the method goes on.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The scan broadcast points at the JPEG written above, so the gallery can list it.
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
        // Reached only once the file is written; the toast is shown whatever MediaStore did.
        Toast.makeText(context,getResources().getString(R.string.LYSDK_2_UserInfo_ChangeNick_save), Toast.LENGTH_SHORT).show();
    }

    /**
     * Put in by the host through the constructor; the username and nickname callbacks call OnBack
     * after the list is rebuilt.
     */
    public interface OnBackListener {
        void OnBack();
    }
}
