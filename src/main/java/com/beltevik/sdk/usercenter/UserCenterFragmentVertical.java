/*
 * Runs the user-center home screen: it builds a list of row models, hands them to a RecyclerView
 * adapter and then fills in balance, user name, avatar and account-safety state from three
 * separate network requests. Row taps are routed by row id in clickItem, which either pushes a
 * child fragment or shows a dialog or toast. Several child fragments get back-listeners that
 * re-run some or all of those requests, so data shown here is refreshed on return. Changing the
 * avatar runs from a permission request, through a bottom picker, to a camera or album intent
 * whose result comes back in onActivityResult and is uploaded. onCreateView must run initView
 * before initData (which fills mAdapter), and initData before initClick (whose listener reads
 * mLists).
 */
package com.beltevik.sdk.usercenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.ilongyuan.sdk.common.R;
import com.beltevik.sdk.IlongSDK;
import com.beltevik.sdk.message.CommonStrings;
import com.beltevik.sdk.helper.ThemeUtil;
import com.beltevik.sdk.helper.BitmapUtil;
import com.beltevik.sdk.helper.SharedPrefs;
import com.beltevik.sdk.helper.ToastUtil;
import com.beltevik.sdk.dialog.ChildDialog;
import com.beltevik.sdk.tools.http.Constant;
import com.beltevik.sdk.usercenter.adapter.CenterMainAdapterVertical;
import com.beltevik.sdk.usercenter.adapter.holder.CenterHomeItemHolderVertical;
import com.beltevik.sdk.usercenter.dialog.CustomDialogLy;
import com.beltevik.sdk.usercenter.fragment.MyDevicesFragment;
import com.beltevik.sdk.usercenter.fragment.money.CenterMyMoneyFragment;
import com.beltevik.sdk.usercenter.fragment.order.CenterMyOrderFragment;
import com.beltevik.sdk.usercenter.fragment.safeSetting.CenterModifyPassFragment;
import com.beltevik.sdk.usercenter.fragment.safeSetting.CenterSafePhoneFragment;
import com.beltevik.sdk.usercenter.fragment.safeSetting.CenterSafeSettingFragment;
import com.beltevik.sdk.usercenter.fragment.userInfo.UserInfoFragment;
import com.beltevik.sdk.usercenter.helper.CenterUtils;
import com.beltevik.sdk.usercenter.helper.IHttpCallback;
import com.beltevik.sdk.usercenter.helper.LySdkUserApi;
import com.beltevik.sdk.usercenter.helper.NetworkUtils;
import com.beltevik.sdk.usercenter.helper.ToastTool;
import com.beltevik.sdk.usercenter.model.CenterHomeData;
import com.beltevik.sdk.usercenter.model.CenterUserInfoModel;
import com.beltevik.sdk.usercenter.model.SafeHomeModel;
import com.beltevik.sdk.usercenter.model.UserCenterModel;
import com.beltevik.sdk.usercenter.widget.BottomDialogLy;
import com.beltevik.sdk.usercenter.widget.ItemClickSupport;
import com.dalnovo.utils.LoadingDialogHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.beltevik.util.LogUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心首页界面
 */
public class UserCenterFragmentVertical extends BaseFragment {

    /**
     * Request codes that onActivityResult uses to tell a camera result apart from an album result.
     */
    private static final int CAMERA_REQUEST_CODE = 2001;
    private static final int IMAGE_REQUEST_CODE = 2002;
    private RecyclerView centerRecyclerView;
    private CenterMainAdapterVertical mAdapter;
    /**
     * Built once at the end of initView by initExchangeAccountDialog; clickChangeAccount calls it
     * without a null check, so it must exist before the change-account row can be tapped.
     */
    private CustomDialogLy exchangeDialog;
    private CustomDialogLy mCustomDialogLy;
    /**
     * The same row list given to the adapter, so a click position from initClick indexes both;
     * initData replaces it on every rebuild.
     */
    private ArrayList<Object> mLists;
    /**
     * Path of the picked or captured picture; on a successful upload uploadImg shows and publishes
     * this path as the avatar.
     */
    private String imageFilePath;
    /**
     * Set by takePhoto and read again in onActivityResult to rebuild the camera output File, so
     * both must see the same value.
     */
    private String imgFileName;

    /**
     * Set to mActivity in onCreateView before initView, which passes it to the adapter and to
     * theme lookups in initData.
     */
    private Context context;
    private CenterHomeData centerHomeData;
    /**
     * Static, so the last values stay set across instances of this fragment; getUserName writes
     * both and uploadImg writes mAvatarPath.
     */
    public static String mAvatarPath = "";
    public static String mUserName = "";
    /**
     * Stays null until getIfAllSet gets its first usable response; the wallet row treats null as a
     * network error.
     */
    private SafeHomeModel homeModel;
    /**
     * Count passed to adapter.updateUserName and replaced by the count its callback reports;
     * getUserName keeps re-requesting only while this is below 4.
     */
    private int mTimes;


    /**
     * Camera and storage permissions are already requested in clickAvatar before the picker can
     * appear, so this goes straight to takePhoto.
     */
    private void CheckCameraPermission() {
        takePhoto();
    }

    private void CheckPhotoPermission() {
        getPhotoFromAlbum();
    }

    /**
     * Dispatches on the id set for each row in initData. Rows that open a page set both fragment
     * and fragmentClass and fall through to jumpNextFragment; rows that only show a dialog or
     * toast, or have no action, return early and leave the back icon as it is. Example: id 4005
     * pushes CenterMyOrderFragment under its class name and shows the back icon.
     */
    private void clickItem(UserCenterModel itemData) {
        BaseFragment fragment = null;
        Class fragmentClass = null;
        switch (itemData.getId()) {
            // 账户信息
            case 4001:
                // Returning from account info calls initData, which rebuilds the whole list and
                // re-runs all three requests.
                fragment = new UserInfoFragment(new UserInfoFragment.OnBackListener() {
                    @Override
                    public void OnBack() {
                        initData();
                    }
                });
                fragmentClass = UserInfoFragment.class;
                break;
            // 我的钱包
            case 4003:
                // Null means getIfAllSet has not succeeded yet, so whether a phone is bound is
                // unknown.
                if (homeModel == null) {
                    ToastTool.showShortToast(mActivity, CommonStrings.netError);
                    return;
                } else if (!homeModel.isBindMobile() && !IlongSDK.getInstance().hasPhone()) {
                    // The bind-phone dialog is built once and cached, and shown on every click.
                    if (mCustomDialogLy == null) {
                        CustomDialogLy.Builder builder = new CustomDialogLy.Builder(mActivity);
                        builder.setMessage(R.string.exchage_dialog_message2);
                        builder.setCancel(false);
                        builder.setNegativeButton(R.string.text_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        builder.setPositiveButton(R.string.text_confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The bind-phone page gets the current binding flag; its
                                        // back listener re-runs getIfAllSet so homeModel shows the
                                        // new binding and the next wallet tap goes through.
                                        jumpNextFragmentWithData(new CenterSafePhoneFragment(new CenterSafePhoneFragment.OnBindPhoneBackListener() {
                                            @Override
                                            public void OnBindPhoneBack() {
                                                getIfAllSet();
                                            }
                                        }), CenterSafePhoneFragment.class.getName(), homeModel.isBindMobile());
                                    }
                                });
                        mCustomDialogLy = builder.create();
                    }
                    mCustomDialogLy.show();
                    return;
                } else {
                    // Returning from the wallet re-runs getData so balance, name and safety state
                    // are reloaded.
                    fragment = new CenterMyMoneyFragment(new CenterMyMoneyFragment.OnMyMoneyBackListener() {
                        @Override
                        public void OnMyMoneyBack() {
                            getData();
                        }
                    });
                    fragmentClass = CenterMyMoneyFragment.class;
                }
                break;
            // 我的订单
            case 4005:
                fragment = new CenterMyOrderFragment();
                fragmentClass = CenterMyOrderFragment.class;
                break;
            // 安全设置
            case 4007:
                // A safety setting change reloads name and safety state only; the balance is not
                // re-fetched.
                fragment = new CenterSafeSettingFragment(new CenterSafeSettingFragment.OnSettingChangeListener() {
                    @Override
                    public void OnSettingChange() {
                        getUserName();
                        getIfAllSet();
                    }
                });
                fragmentClass = CenterSafeSettingFragment.class;
                break;
            // 修改密码
            case 4008:
                fragment = new CenterModifyPassFragment();
                fragmentClass = CenterModifyPassFragment.class;
                break;
            // 公告
            case 4030:
                // The notice row opens a dialog over this page instead of pushing a fragment.
                new ChildDialog(mActivity).show();
                return;
            // 我的设备
            case 4040:
                fragment = new MyDevicesFragment();
                fragmentClass = MyDevicesFragment.class;
                break;
            case 4010:
                return;
            // 版本号
            case 4020:
                // The version row only shows a toast, so nothing is pushed.
                ToastUtil.show(getActivity(), "5.0.2, build 01");
                return;
            default:
                return;
        }
        // 跳转到下一级页面
        jumpNextFragment(fragment, fragmentClass.getName());
        // onResume hides this icon again when this page comes back to the front.
        setBackIconVisiable(true);
    }

    /**
     * 刷新界面，获取用户龙元等数据
     */
    private void getData() {
        // The three requests are independent and can finish in any order; both setBelteVikMoney
        // and getUserName stop the progress dialog started by initData, getIfAllSet does not.
        setBelteVikMoney();
        getUserName();
        getIfAllSet();
    }

    /**
     * 获取安全设置的home数据
     */
    private void getIfAllSet() {
        // A failed request is ignored, so homeModel keeps its previous value, or null on the first
        // load.
        LySdkUserApi.getSafeSettingHome(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {

            }

            @Override
            public void onResponse(String content) {
                String returnData = NetworkUtils.getReturnData(mActivity, content);
                if (returnData != null) {
                    // to real data object
                    homeModel = JSON.parseObject(returnData, SafeHomeModel.class);
                    if (IlongSDK.getInstance().hasPhone()) {
                        homeModel.setBindMobile(true);
                    }
                    //refresh adapter
                    mAdapter.refreshIfAllSetData(homeModel);
                    // Also published on IlongSDK so other screens can read the latest safety
                    // state.
                    IlongSDK.mSafeHomeModel = homeModel;
                }
            }
        });
    }

    private void getPhotoFromAlbum() {
        // Opens any app that can return an openable image; the content Uri comes back with
        // IMAGE_REQUEST_CODE and is turned into a file path by CenterUtils.getPath.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // 如果朋友们要限制上传到服务器的图片类型时可以直接写如：image/jpeg
        // 表示选择图片
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }

    /**
     * 获取用户名
     */
    private void getUserName() {
        // A failure only stops the progress dialog; the shown name, avatar and mTimes stay as they
        // were.
        LySdkUserApi.getUserInfoHome(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onResponse(String content) {
                try {
                    String returnData = NetworkUtils.getReturnData(mActivity, content);
                    if (returnData != null) {
                        CenterUserInfoModel infoModel = JSON
                                .parseObject(returnData, CenterUserInfoModel.class);
                        mUserName = infoModel.getUserName();
                        mAvatarPath = infoModel.getAvatarPath();
                        String nickName = infoModel.getNickName();
                        Log.e("UserCenterFragment", "mUserName:" + mUserName + "  getNickName:" + nickName);
                        Log.e("UserCenterFragment", "content:" + content);
                        // The adapter is given the current mTimes and a callback; each callback
                        // stores the reported count and fetches again while it is below 4, so the
                        // getUserName → adapter → callback loop ends once the count reaches 4 or
                        // the adapter stops calling back.
                        mAdapter.updateUserName(mUserName, nickName, mTimes, new CenterMainAdapterVertical.OnUpdateNameBackListener() {
                            @Override
                            public void OnUpdateNameBack(int times) {
                                mTimes = times;
                                if (mTimes < 4) {
                                    getUserName();
                                }
                            }
                        });
                        mAdapter.uplateAvatar(mAvatarPath);
                        // Stores the name under the key that initData blanks at the start of each
                        // rebuild.
                        SharedPrefs.putString(mActivity, "key_center_username", infoModel.getUserName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }

    private void handleBackBtn() {
        // The view must be focusable and focused to receive key events; onResume calls this on
        // every return, so the listener is installed again each time.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Matching ACTION_UP only makes one press act once; back closes the whole activity
                // instead of popping a page.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    getActivity().finish();
                    return true;
                }
                return false;
            }
        });
    }

    private void initClick() {
        ItemClickSupport.OnItemClickListener onItemClickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, View view, int position) {
                // Casts every entry, so each item in mLists must be a UserCenterModel and its
                // order must match the adapter's positions.
                UserCenterModel centerModel = (UserCenterModel) mLists.get(position);
                clickItem(centerModel);
            }
        };
        ItemClickSupport.addTo(centerRecyclerView).setOnItemClickListener(onItemClickListener);
    }

    private void initData() {
        // Blanks the cached name until getUserName stores the new one.
        SharedPrefs.putString(mActivity, "key_center_username", "");
        LoadingDialogHelper.startProgressDialog(mActivity);
        mLists = new ArrayList<>();
        // Clearing first keeps a rebuild from the account-info back listener from duplicating
        // rows.
        mAdapter.clearData();

        //用户未注册（游客）才显示
        if (IlongSDK.TYPE_USER.equals("USER_NOTREGISTER")) {
            UserCenterModel userCenterModel = new UserCenterModel();
            userCenterModel.setName(getString(R.string.center_updata_tip));
            userCenterModel.setType(3001);
            mLists.add(userCenterModel);
        }

        // Row counts, traced: a registered overseas user gets 11 rows (3002, 3005, safe, 3008,
        // password, 3008, devices, 3005, version, 3005, 3010); a domestic guest with isOpenMine
        // and force_realname 1 gets 18.
        UserCenterModel userDetailModel = new UserCenterModel();
        userDetailModel.setId(4001);
        userDetailModel.setType(3002);
        mLists.add(userDetailModel);

        UserCenterModel itemModelSpace1 = new UserCenterModel();
        itemModelSpace1.setType(3005);
        mLists.add(itemModelSpace1);


        // Wallet (4003) and order (4005) rows appear only for domestic builds with isOpenMine on;
        // the 3005 row after them is added for any domestic build.
        if (!Constant.Is_Overseas) {
            if (IlongSDK.getInstance().isOpenMine) {
                UserCenterModel moneyModel = new UserCenterModel();
                moneyModel.setId(4003);
                moneyModel.setName(getString(R.string.center_money_title));
                moneyModel.setIconId(ThemeUtil.getThemeResourceId(context, R.attr.sdk_center_item_money));
                moneyModel.setType(3004);
                mLists.add(moneyModel);

                UserCenterModel itemModelSplitter1 = new UserCenterModel();
                itemModelSplitter1.setType(3008);
                mLists.add(itemModelSplitter1);


                UserCenterModel orderModel = new UserCenterModel();
                orderModel.setId(4005);
                orderModel.setIconId(ThemeUtil.getThemeResourceId(context, R.attr.sdk_center_item_order));
                orderModel.setName(getString(R.string.center_item_order));
                orderModel.setType(3004);
                mLists.add(orderModel);
            }
            UserCenterModel itemModelSpace2 = new UserCenterModel();
            itemModelSpace2.setType(3005);
            mLists.add(itemModelSpace2);
        }

        UserCenterModel itemModelSafe = new UserCenterModel();
        itemModelSafe.setIconId(ThemeUtil.getThemeResourceId(getActivity(), R.attr.sdk_center_item_safe));
        itemModelSafe.setName(getString(R.string.center_item_safe));
        itemModelSafe.setType(3004);
        itemModelSafe.setId(4007);
        mLists.add(itemModelSafe);

        UserCenterModel itemModelSplitter2 = new UserCenterModel();
        itemModelSplitter2.setType(3008);
        mLists.add(itemModelSplitter2);

        UserCenterModel itemModelPassword = new UserCenterModel();
        itemModelPassword.setIconId(ThemeUtil.getThemeResourceId(getActivity(), R.attr.sdk_center_item_password));
        itemModelPassword.setName(getString(R.string.center_item_password));
        itemModelPassword.setType(3004);
        itemModelPassword.setId(4008);
        mLists.add(itemModelPassword);

        UserCenterModel itemModelSplitterDevices = new UserCenterModel();
        itemModelSplitterDevices.setType(3008);
        mLists.add(itemModelSplitterDevices);

        UserCenterModel itemModelDevices = new UserCenterModel();
        itemModelDevices.setIconId(ThemeUtil.getThemeResourceId(getActivity(), R.attr.sdk_center_item_devices));
        itemModelDevices.setName(getString(R.string.center_item_devices));
        itemModelDevices.setType(3004);
        itemModelDevices.setId(4040);
        mLists.add(itemModelDevices);

        UserCenterModel itemModelSpace3 = new UserCenterModel();
        itemModelSpace3.setType(3005);
        mLists.add(itemModelSpace3);

        // Reads packInfoModel's common config directly, so it must be loaded before this screen
        // opens; the notice row appears only for domestic builds with force_realname equal to 1.
        if (IlongSDK.packInfoModel.getCommon_config().force_realname == 1 && !Constant.Is_Overseas) {
            UserCenterModel itemModelNotice = new UserCenterModel();
            itemModelNotice.setIconId(ThemeUtil.getThemeResourceId(getActivity(), R.attr.sdk_center_item_notice));
            itemModelNotice.setName(getString(R.string.dialog_notice_title));
            itemModelNotice.setType(3004);
            itemModelNotice.setId(4030);
            mLists.add(itemModelNotice);
        }

        // This 3008 row is added for domestic builds even when the notice row above was skipped.
        if (!Constant.Is_Overseas) {
            UserCenterModel itemModelSplitter3 = new UserCenterModel();
            itemModelSplitter3.setType(3008);
            mLists.add(itemModelSplitter3);
        }

        UserCenterModel itemModelVersion = new UserCenterModel();
        itemModelVersion.setIconId(ThemeUtil.getThemeResourceId(getActivity(), R.attr.sdk_center_item_devices));
        itemModelVersion.setName(getString(R.string.center_item_version));
        itemModelVersion.setType(3011);
        // The version text shown in the row; clickItem shows its own toast text for id 4020.
        itemModelVersion.setInfo("5.0.2");
        itemModelVersion.setId(4020);
        mLists.add(itemModelVersion);

        UserCenterModel itemModelSpace4 = new UserCenterModel();
        itemModelSpace4.setType(3005);
        mLists.add(itemModelSpace4);

        UserCenterModel itemModelChangeAccount = new UserCenterModel();
        itemModelChangeAccount.setType(3010);
        mLists.add(itemModelChangeAccount);

        // The list is handed over before the requests start, so rows show at once and their data
        // fills in as responses arrive.
        mAdapter.addDatas(mLists);
        getData();
    }

    private void initExchangeAccountDialog() {
        // Confirming logs out, tells the login callback (if one is set) that the account is
        // switching, and finishes the activity; the negative button's listener is empty.
        CustomDialogLy.Builder builder = new CustomDialogLy.Builder(mActivity);
        builder.setMessage(R.string.exchage_dialog_message);
        builder.setCancel(false);
        builder.setNegativeButton(R.string.exchage_dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setPositiveButton(R.string.text_confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 注销用户
                        IlongSDK.getInstance().logout();
                        if (IlongSDK.getInstance().callbackLogin != null) {
                            IlongSDK.getInstance().callbackLogin.onSwitchAccount("User Center");
                        }
                        mActivity.finish();
                    }
                });
        exchangeDialog = builder.create();
    }

    private void initView(View v) {
        setUserCenterMainTitle();
        // The adapter is built from context, so onCreateView must set context before calling this.
        this.centerRecyclerView = (RecyclerView) v.findViewById(R.id.rv_center_home);
        this.centerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.mAdapter = new CenterMainAdapterVertical(context);
        this.mAdapter.setItemClickListener(new CenterHomeItemHolderVertical.ItemClickListener() {
            @Override
            public void clickAvatar() {
                // When the SDK's isAskPermission flag is off, avatar taps are ignored entirely.
                if (!IlongSDK.getInstance().isAskPermission) {
                    return;
                }
                // Camera and external-storage write are requested together; only when both are
                // granted does the picker open, otherwise a toast is shown.
                AndPermission.with(mActivity)
                        .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .onGranted(new Action() {
                            @Override
                            public void onAction(List<String> permissions) {
                                selectPhoto();
                            }
                        })
                        .onDenied(new Action() {
                            @Override
                            public void onAction(@NonNull List<String> permissions) {
                                Toast.makeText(mActivity, R.string.frag_user_center_1,
                                        Toast.LENGTH_SHORT).show();
                            }
                        })
                        .start();
            }

            @Override
            public void clickChangeAccount() {
                // Checking isShowing stops repeated taps from calling show on a dialog already on
                // screen.
                if (!exchangeDialog.isShowing()) {
                    exchangeDialog.show();
                }
            }
        });
        this.centerRecyclerView.setAdapter(mAdapter);

        initExchangeAccountDialog();
    }

    private void selectPhoto() {
        // Position 0 of the CenterUtils list goes to the album; any other position goes to the
        // camera.
        List<String> itemList = CenterUtils.getSelectPhotoList(mActivity);
        BottomDialogLy.Builder builder = new BottomDialogLy.Builder(mActivity);
        builder.setTitle(R.string.tip_dialog_title);
        builder.isHasCancelBtn(true);
        builder.setItemLists(itemList);
        builder.setListener(new BottomDialogLy.OnBottomDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {//从相册选择
                    CheckPhotoPermission();
                } else {//从拍照选择
                    CheckCameraPermission();
                }
            }
        });
        builder.create().show();
    }

    /**
     * 设置龙元币
     */
    private void setBelteVikMoney() {
        // The parsed response is kept in centerHomeData and pushed to the adapter; failure and
        // exceptions only stop the progress dialog.
        LySdkUserApi.getUserCenterHome(new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onResponse(String content) {
                try {
                    String returnData = NetworkUtils.getReturnData(mActivity, content);
                    if (returnData != null) {
                        centerHomeData = JSON
                                .parseObject(returnData, CenterHomeData.class);
                        mAdapter.updateBelteVikBi(centerHomeData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }

    private void takePhoto() {
        // The name comes from a timestamp formatted by CenterUtils, giving "Img_<time>.jpg" in the
        // root of external storage; imageFilePath is set to the same place so a later successful
        // upload publishes this path.
        imgFileName = "Img_" + CenterUtils.getNowformatImgDate() + ".jpg";
        imageFilePath = Environment.getExternalStorageDirectory() + File.separator + imgFileName;
        File file = new File(Environment.getExternalStorageDirectory(), imgFileName);
        Intent takephoto = new Intent("android.media.action.IMAGE_CAPTURE");
        // The camera writes the full-size picture to this file, through the app's FileProvider,
        // instead of returning it in the result Intent.
        takephoto.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file));
        startActivityForResult(takephoto, CAMERA_REQUEST_CODE);
    }

    private void updateAvatar() {
        // Compresses the picked image and uploads the compressed copy, while imageFilePath keeps
        // the original path, which uploadImg later publishes; a null or empty path, as getPath may
        // return, skips the upload.
        LogUtil.info("imageFilePath=" + imageFilePath);
        try {
            if (imageFilePath != null && !imageFilePath.isEmpty()) {
                String compressedPath = BitmapUtil.saveCompressedImage(imageFilePath);
                File file = new File(compressedPath);
                uploadImg(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void uploadImg(File file) {
        LySdkUserApi.uploadAvatar(file, new IHttpCallback() {
            @Override
            public void onFail(IOException e) {
                // On failure the avatar shown and mAvatarPath stay unchanged.
                ToastTool.showShortToast(mActivity, R.string.center_tip_upload_fail);
            }

            @Override
            public void onResponse(String content) {
                // A refused upload shows the server's error (isReturnSuc) and changes nothing. On
                // success the local file path, not a server URL, becomes the shown and shared
                // avatar path.
                if (!NetworkUtils.isReturnSuc(mActivity, content)) {
                    return;
                }
                mAdapter.uplateAvatar(imageFilePath);
                mAvatarPath = imageFilePath;
                ToastTool.showShortToast(mActivity, R.string.center_tip_set_suc);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                // A camera result rebuilds the same File from imgFileName and uploads it without
                // compression, unlike the album branch; a cancelled capture uploads nothing.
                if (resultCode == Activity.RESULT_OK) {
                    File file = new File(Environment.getExternalStorageDirectory(), imgFileName);
                    uploadImg(file);
                }
                break;
            case IMAGE_REQUEST_CODE:
                // 从相册返回的数据
                LogUtil.debug("resultCode=" + resultCode);
                // On RESULT_OK the returned Intent is used directly, so it must carry the picked
                // Uri.
                if (resultCode == Activity.RESULT_OK) {
                    LogUtil.debug("data.getData()=" + data.getData());
                    imageFilePath = CenterUtils.getPath(mActivity, data.getData());
                    updateAvatar();
                }
                break;
        }
        // The base class sees every result after both request codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Set before initView and initData, which both read context.
        context = mActivity;

        // Lightens the dim behind this window to 0.2.
        getActivity().getWindow().setDimAmount(0.2F);
        View v = inflater.inflate(R.layout.ilong_user_center_home, container, false);
        // Order matters: initView creates mAdapter, initData fills it and mLists, and initClick's
        // listener then indexes mLists.
        initView(v);
        initData();
        initClick();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to this page hides the back icon and re-installs the back-key handler, since
        // getView exists once onCreateView has run.
        setBackIconVisiable(false);
        handleBackBtn();
    }
}
