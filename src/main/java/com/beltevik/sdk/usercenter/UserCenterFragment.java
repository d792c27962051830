/*
 * Builds the user-center home menu, fills it from three server requests, opens a sub-screen for
 * each tapped entry, and lets the user replace their avatar from the camera or gallery.
 * onCreateView runs initView (grid, adapter, switch-account dialog), then initData (builds mLists
 * and starts getData), then initClick. getData's responses update the adapter, the static
 * mUserName and mAvatarPath, and homeModel, which clickItem checks before opening the wallet. An
 * avatar change runs clickAvatar, then the permission request, selectPhoto, a camera or gallery
 * activity, onActivityResult and finally uploadImg.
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
import com.beltevik.sdk.usercenter.adapter.CenterMainAdapter;
import com.beltevik.sdk.usercenter.adapter.holder.CenterHomeItemHolder;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.beltevik.util.LogUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//首页所有列表展示界面
public class UserCenterFragment
        extends BaseFragment implements CenterHomeItemHolder.ItemClickListener {
    private RecyclerView centerRecyclerView;
    /**
     * Row models in display order; the span lookup and the click listener both index into it by
     * adapter position, so it must hold exactly what was passed to mAdapter.addDatas.
     */
    private ArrayList<Object> mLists;
    private CenterMainAdapter mAdapter;
    /**
     * Last parsed home summary from setBelteVikMoney; here it is only handed to the adapter.
     */
    private CenterHomeData centerHomeData;
    private Context context;
    /**
     * Counter passed to the adapter's updateUserName; the value its callback returns is stored
     * back and decides whether getUserName asks the server again. Starts at 0.
     */
    private int mTimes;
    /**
     * Built once in initView; clickChangeAccount calls it without a null check, so initView must
     * run first.
     */
    private CustomDialogLy exchangeDialog;
    /**
     * Request codes that onActivityResult uses to tell the capture result from the gallery result.
     */
    private static final int CAMERA_REQUEST_CODE = 2001;
    private static final int IMAGE_REQUEST_CODE = 2002;
    /**
     * Set by takePhoto and read again in the camera branch of onActivityResult to find the
     * captured file.
     */
    private String imgFileName; // 图像名称
    /**
     * Set by takePhoto or by the gallery result; updateAvatar compresses it and uploadImg shows it
     * as the new avatar on success.
     */
    private String imageFilePath; // 图片路径
    /**
     * Static, so its value is shared by every instance and outlives this fragment; empty until
     * getUserName gets a response, and rewritten by it and by uploadImg.
     */
    public static String mUserName = "";
    public static String mAvatarPath = "";
    // 安全中心详情
    private SafeHomeModel homeModel;
    // 绑定手机号提醒dialog
    private CustomDialogLy mCustomDialogLy;

    /**
     * Calls takePhoto straight away; the camera and storage permissions were already requested in
     * clickAvatar before selectPhoto offered this choice.
     */
    private void CheckCameraPermission() {
        takePhoto();
    }

    // 检查是否允许访问相册
    private void CheckPhotoPermission() {
        // Opens the picker directly; clickAvatar has already asked for permissions.
        getPhotoFromAlbum();
    }

    /**
     * Maps the row id to a sub-fragment and pushes it with jumpNextFragment. Ids with no screen
     * (4020, 4030, 4010 and any unknown id, including divider rows) return before navigation. Each
     * listener refreshes part of this screen on return: 4001 rebuilds the whole list through
     * initData, 4003 reruns all of getData, and 4007 refreshes the name and the security state.
     */
    private void clickItem(UserCenterModel data) {
        BaseFragment fragment = null;
        Class fragmentClass;

        switch (data.getId()) {
            // 用户信息
            case 4001:
                fragment = new UserInfoFragment(new UserInfoFragment.OnBackListener() {
                    @Override
                    public void OnBack() {
                        initData();
                    }
                });
                fragmentClass = UserInfoFragment.class;
                break;
            // 龙元币
            case 4003:
                // homeModel comes from getIfAllSet; without it there is no way to tell whether a
                // phone is bound, so the wallet stays closed.
                if (homeModel == null) {
                    ToastTool.showShortToast(mActivity, CommonStrings.netError);
                    return;
                }
                // 进入我的钱包
                if (homeModel.isBindMobile() || IlongSDK.getInstance().hasPhone()) {
                    fragment = new CenterMyMoneyFragment(new CenterMyMoneyFragment.OnMyMoneyBackListener() {
                        @Override
                        public void OnMyMoneyBack() {
                            getData();
                        }
                    });
                    fragmentClass = CenterMyMoneyFragment.class;
                } else {
                    // 弹出alert-绑定手机号
                    if (mCustomDialogLy == null) {
                        // Reaching this branch means both isBindMobile() and hasPhone() were false
                        // when the dialog was first built; the positive button reads homeModel
                        // again when pressed and passes its flag to the phone-binding screen.
                        CustomDialogLy.Builder builder = new CustomDialogLy.Builder(mActivity);
                        builder.setMessage(R.string.exchage_dialog_message2);
                        builder.setCancel(false);
                        builder.setNegativeButton(R.string.text_cancel,
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });
                        builder.setPositiveButton(R.string.text_confirm,
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        jumpNextFragmentWithData(
                                                new CenterSafePhoneFragment(new CenterSafePhoneFragment.OnBindPhoneBackListener() {
                                                    @Override
                                                    public void OnBindPhoneBack() {
                                                        // Refreshes homeModel after binding, so the next
                                                        // wallet tap passes the check above and opens the
                                                        // wallet.
                                                        getIfAllSet();
                                                    }
                                                }),
                                                CenterSafePhoneFragment.class.getName(), homeModel.isBindMobile());
                                    }
                                });
                        mCustomDialogLy = builder.create();
                    }
                    mCustomDialogLy.show();
                    // Returns so that the dialog replaces navigation; fragment is still null at
                    // this point.
                    return;
                }
                break;
            // 设备管理
            case 4040:
                fragment = new MyDevicesFragment();
                fragmentClass = MyDevicesFragment.class;
                break;
            // 订单查询
            case 4005:
                fragment = new CenterMyOrderFragment();
                fragmentClass = CenterMyOrderFragment.class;
                break;
            // 安全设置
            case 4007:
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
            // 版本信息
            case 4020:
                // The version entry only shows a toast and opens no screen.
                ToastUtil.show(getActivity(), "5.0.2, build 01");
                return;
            // 防沉迷认证
            case 4030:
                new ChildDialog(mActivity).show();
                return;
            case 4010:
                return;
            default:
                return;
        }
        // Each case that breaks out of the switch has set both fragment and fragmentClass; every
        // other path returned earlier.
        jumpNextFragment(fragment, fragmentClass.getName());
        setBackIconVisiable(true);
    }

    /**
     * Fires three independent requests; their responses may arrive in any order, and each updates
     * only its own part of the adapter.
     */
    private void getData() {
        setBelteVikMoney();
        getUserName();
        getIfAllSet();
    }

    /**
     * Parses the security summary, marks the phone as bound when the platform login already has a
     * phone, and publishes the model to the adapter and to IlongSDK.mSafeHomeModel. A failed
     * request changes nothing and keeps the previous homeModel.
     */
    private void getIfAllSet() {
        LySdkUserApi.getSafeSettingHome(new IHttpCallback() {
            @Override
            public void onResponse(String content) {
                String data = NetworkUtils.getReturnData(mActivity, content);
                if (data != null) {
                    homeModel = JSON.parseObject(data, SafeHomeModel.class);
                    //已登录平台手机号，无需绑定
                    if (IlongSDK.getInstance().hasPhone()) {
                        homeModel.setBindMobile(true);
                    }
                    mAdapter.refreshIfAllSetData(homeModel);
                    IlongSDK.mSafeHomeModel = homeModel;
                }
            }

            @Override
            public void onFail(IOException exception) {
            }
        });
    }

    //从相册选择图片
    private void getPhotoFromAlbum() {
        //调用系统的相册
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, IMAGE_REQUEST_CODE);
    }

    /**
     * Stores the user name and avatar path in the static fields, refreshes the header row and
     * caches the name under the same preference key that initData cleared. The progress dialog is
     * stopped after the try block, so a parse exception still dismisses it.
     */
    private void getUserName() {
        LySdkUserApi.getUserInfoHome(new IHttpCallback() {
            @Override
            public void onResponse(String content) {
                try {
                    String data = NetworkUtils.getReturnData(mActivity, content);
                    if (data != null) {
                        CenterUserInfoModel model = JSON.parseObject(data, CenterUserInfoModel.class);
                        UserCenterFragment.mUserName = model.getUserName();
                        UserCenterFragment.mAvatarPath = model.getAvatarPath();
                        String nickName = model.getNickName();
                        Log.e("UserCenterFragment", "mUserName:" + UserCenterFragment.mUserName + "  getNickName:" + nickName);
                        Log.e("UserCenterFragment", "content:" + content);

                        // Retry loop: the adapter reports a count, and while that count is below 4
                        // the name is requested again; for example, returns of 1, 2 and 3 each
                        // trigger a new request, and 4 stops it.
                        mAdapter.updateUserName(UserCenterFragment.mUserName, nickName, mTimes, new CenterMainAdapter.OnUpdateNameBackListener() {
                            @Override
                            public void OnUpdateNameBack(int times) {
                                mTimes = times;
                                if (times < 4) {
                                    getUserName();
                                }
                            }
                        });

                        mAdapter.uplateAvatar(UserCenterFragment.mAvatarPath);
                        SharedPrefs.putString(mActivity, "key_center_username", model.getUserName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Also stopped by setBelteVikMoney; whichever response arrives first dismisses the
                // dialog.
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onFail(IOException exception) {
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * The root view is made focusable and given focus so that it receives key events. Releasing
     * Back finishes the whole host activity rather than popping a fragment, and only ACTION_UP is
     * handled, so one press finishes it once.
     */
    private void handleBackBtn() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        getActivity().finish();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void initClick() {
        ItemClickSupport.addTo(centerRecyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, View view, int position) {
                // The position is used directly as an index into mLists, which relies on the
                // adapter rows matching that list one for one.
                UserCenterModel data = (UserCenterModel) mLists.get(position);
                UserCenterFragment.this.clickItem(data);
            }
        });
    }

    /**
     * Rebuilds the menu from scratch; it runs at creation and again when the user-info screen
     * returns.
     */
    private void initData() {
        // Cleared here; getUserName writes the name back once the request succeeds.
        SharedPrefs.putString(mActivity, "key_center_username", "");
        // Dismissed by whichever of setBelteVikMoney or getUserName finishes first; getIfAllSet
        // does not touch it.
        LoadingDialogHelper.startProgressDialog(mActivity);
        // A fresh list, with the adapter cleared, so the rebuilt rows start empty instead of being
        // appended to the old ones.
        mLists = new ArrayList();
        mAdapter.clearData();
        // An unregistered user gets an upgrade-tip row of type 3001 at the very top.
        if (IlongSDK.TYPE_USER.equals("USER_NOTREGISTER")) {
            UserCenterModel itemBind = new UserCenterModel();
            itemBind.setName(getString(R.string.center_updata_tip));
            itemBind.setType(3001);
            mLists.add(itemBind);
        }
        // 用户信息
        UserCenterModel item = new UserCenterModel();
        item.setId(4001);
        item.setType(3002);
        mLists.add(item);

        // Wallet and orders appear only outside the overseas build and when isOpenMine is set. For
        // example, an overseas registered user gets: user info, security, password, devices,
        // divider, version; the anti-addiction row is also dropped because its check requires a
        // non-overseas build.
        if (!Constant.Is_Overseas) {
            if (IlongSDK.getInstance().isOpenMine) {
                // 分割线
                UserCenterModel line1 = new UserCenterModel();
                line1.setType(3008);
                mLists.add(line1);
                // 钱包
                UserCenterModel itemMoney = new UserCenterModel();
                itemMoney.setId(4003);
                itemMoney.setName(getString(R.string.center_money_title));
                itemMoney.setIconId(ThemeUtil.getThemeResourceId(context, R.attr.sdk_center_item_money));
                itemMoney.setType(3004);
                mLists.add(itemMoney);
                //订单
                UserCenterModel itemOrder = new UserCenterModel();
                itemOrder.setId(4005);
                itemOrder.setIconId(ThemeUtil.getThemeResourceId(context, R.attr.sdk_center_item_order));
                itemOrder.setName(getString(R.string.center_item_order));
                itemOrder.setType(3004);
                mLists.add(itemOrder);
            }
            // 分割线
            UserCenterModel line2 = new UserCenterModel();
            line2.setType(3008);
            mLists.add(line2);
        }
        // 安全设置
        UserCenterModel itemSafe = new UserCenterModel();
        itemSafe.setIconId(ThemeUtil.getThemeResourceId(getActivity(), R.attr.sdk_center_item_safe));
        itemSafe.setName(getString(R.string.center_item_safe));
        itemSafe.setType(3004);
        itemSafe.setId(4007);
        mLists.add(itemSafe);
        // 修改登录密码
        UserCenterModel itemPass = new UserCenterModel();
        itemPass.setIconId(ThemeUtil.getThemeResourceId(getActivity(), R.attr.sdk_center_item_password));
        itemPass.setName(getString(R.string.center_item_password));
        itemPass.setType(3004);
        itemPass.setId(4008);
        mLists.add(itemPass);
        // 我的设备
        UserCenterModel itemMyDevices = new UserCenterModel();
        itemMyDevices.setIconId(ThemeUtil.getThemeResourceId(getActivity(), R.attr.sdk_center_item_devices));
        itemMyDevices.setName(getString(R.string.center_item_devices));
        itemMyDevices.setType(3004);
        itemMyDevices.setId(4040);
        mLists.add(itemMyDevices);
        // 分割线
        UserCenterModel line3 = new UserCenterModel();
        line3.setType(3008);
        mLists.add(line3);

        // The anti-addiction entry is added only when the package config forces real-name checks
        // (force_realname == 1) and the build is not overseas.
        if (IlongSDK.packInfoModel.getCommon_config().force_realname == 1 && !Constant.Is_Overseas) {
            // 防沉迷认证
            UserCenterModel itemNotice = new UserCenterModel();
            itemNotice.setIconId(ThemeUtil.getThemeResourceId(getActivity(), R.attr.sdk_center_item_notice));
            itemNotice.setName(getString(R.string.dialog_notice_title));
            itemNotice.setType(3004);
            itemNotice.setId(4030);
            mLists.add(itemNotice);
        }
        // 版本信息
        UserCenterModel itemVersion = new UserCenterModel();
        itemVersion.setIconId(ThemeUtil.getThemeResourceId(getActivity(), R.attr.sdk_center_item_devices));
        itemVersion.setName(getString(R.string.center_item_version));
        // Type 3006 rows carry the info text set just below, unlike the plain 3004 menu entries.
        itemVersion.setType(3006);
        itemVersion.setInfo("5.0.2");
        itemVersion.setId(4020);
        mLists.add(itemVersion);

        // The rows are handed to the adapter before the requests start, so each response updates
        // rows that already exist.
        mAdapter.addDatas(mLists);
        getData();
    }

    /**
     * The positive button logs out, tells the host through callbackLogin.onSwitchAccount with the
     * source "User Center" if a callback is registered, and closes the activity; the negative
     * button's listener does nothing.
     */
    private void initExchangeAccountDialog() {
        CustomDialogLy.Builder builder = new CustomDialogLy.Builder(mActivity);
        builder.setMessage(R.string.exchage_dialog_message);
        builder.setCancel(false);
        builder.setNegativeButton(R.string.exchage_dialog_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.setPositiveButton(R.string.text_confirm,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        IlongSDK.getInstance().logout();
                        if (IlongSDK.getInstance().callbackLogin != null) {
                            IlongSDK.getInstance().callbackLogin.onSwitchAccount("User Center");
                        }
                        mActivity.finish();
                    }
                });
        exchangeDialog = builder.create();
    }

    /**
     * Sets up a two-column grid whose span lookup reads mLists, then creates the adapter and the
     * switch-account dialog; initData needs the adapter built here.
     */
    private void initView(View view) {
        setUserCenterMainTitle();
        centerRecyclerView = view.findViewById(R.id.rv_center_home);
        // Span example: user-info (3002) and divider (3008) rows take both columns, and every
        // other row takes one, so menu entries sit two per row.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                UserCenterModel data = (UserCenterModel) mLists.get(position);
                // 用户信息和分割线占满一行
                if (data.getType() == 3002
                        || data.getType() == 3008) return 2;
                return 1;
            }
        });
        centerRecyclerView.setLayoutManager(manager);
        mAdapter = new CenterMainAdapter(context);
        // Avatar and switch-account taps from the header row come back through this fragment's
        // clickAvatar and clickChangeAccount.
        mAdapter.setItemClickListener(this);
        centerRecyclerView.setAdapter(mAdapter);
        initExchangeAccountDialog();
    }

    /**
     * Shows a bottom sheet whose entries come from CenterUtils; position 0 opens the gallery, and
     * any other position opens the camera.
     */
    private void selectPhoto() {
        List<String> data = CenterUtils.getSelectPhotoList(mActivity);
        BottomDialogLy.Builder builder = new BottomDialogLy.Builder(mActivity);
        builder.setTitle(R.string.tip_dialog_title);
        builder.isHasCancelBtn(true);
        builder.setItemLists(data);
        builder.setListener(new BottomDialogLy.OnBottomDialogItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    UserCenterFragment.this.CheckPhotoPermission();
                } else {
                    UserCenterFragment.this.CheckCameraPermission();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Fetches the home summary for the adapter; like getUserName, it stops the progress dialog on
     * success, on a parse exception and on failure.
     */
    private void setBelteVikMoney() {
        LySdkUserApi.getUserCenterHome(new IHttpCallback() {
            @Override
            public void onResponse(String content) {
                try {
                    String data = NetworkUtils.getReturnData(mActivity, content);
                    if (data != null) {
                        centerHomeData = JSON.parseObject(data, CenterHomeData.class);
                        mAdapter.updateBelteVikBi(centerHomeData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LoadingDialogHelper.stopProgressDialog();
            }

            @Override
            public void onFail(IOException exception) {
                LoadingDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * 调起拍照功能
     */
    private void takePhoto() {
        // A timestamped name keeps each capture in its own file; the full path is kept in
        // imageFilePath for uploadImg.
        imgFileName = "Img_" + CenterUtils.getNowformatImgDate() + ".jpg";
        imageFilePath = Environment.getExternalStorageDirectory() + File.separator + imgFileName;
        File imgFile = new File(Environment.getExternalStorageDirectory(), imgFileName);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the file through a FileProvider content URI whose authority is the
        // package name plus ".fileprovider", so a provider with that authority must be declared
        // for the host app.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", imgFile));
        startActivityForResult(intent, CAMERA_REQUEST_CODE);
    }

    /**
     * 压缩所选图片后上传为头像
     */
    private void updateAvatar() {
        // Compresses the picked image into a new file and uploads that file; an empty path or an
        // IOException skips the upload. On success, uploadImg shows imageFilePath, the
        // uncompressed source.
        LogUtil.info("imageFilePath=" + imageFilePath);
        if (imageFilePath == null || imageFilePath.isEmpty()) {
            return;
        }

        try {
            String filePath = BitmapUtil.saveCompressedImage(imageFilePath);
            File file = new File(filePath);
            uploadImg(file);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success, shows the local path as the avatar and stores it in mAvatarPath before the user
     * name is fetched again; a network failure shows an upload-failed toast.
     */
    private void uploadImg(File img) {
        LySdkUserApi.uploadAvatar(img, new IHttpCallback() {
            @Override
            public void onResponse(String content) {
                // A refused upload shows the server's error (isReturnSuc) and changes nothing.
                if (!NetworkUtils.isReturnSuc(mActivity, content)) {
                    return;
                }
                mAdapter.uplateAvatar(imageFilePath);
                mAvatarPath = imageFilePath;
                ToastTool.showShortToast(mActivity, R.string.center_tip_set_suc);
            }

            @Override
            public void onFail(IOException exception) {
                ToastTool.showShortToast(mActivity, R.string.center_tip_upload_fail);
            }
        });
    }

    @Override
    public void clickAvatar() {
        // When the SDK's isAskPermission flag is false, tapping the avatar does nothing at all.
        if (!IlongSDK.getInstance().isAskPermission) {
            return;
        }
        // Camera and storage are requested together; only a full grant opens the picker, and a
        // denial shows a toast.
        AndPermission.with(mActivity)
                .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        selectPhoto();
                    }
                }).onDenied(new Action() {
            @Override
            public void onAction(@NonNull List<String> permissions) {
                Toast.makeText(mActivity, R.string.frag_user_center_1, Toast.LENGTH_SHORT).show();
            }
        }).start();
    }

    @Override
    public void clickChangeAccount() {
        // The check keeps repeated taps from showing the same dialog again.
        if (!exchangeDialog.isShowing()) {
            exchangeDialog.show();
        }
    }

    /**
     * A camera result uploads the captured file as it is, while a gallery result resolves the URI
     * to a file path and goes through updateAvatar to compress it first. A cancelled result does
     * nothing, and every request code is still passed to super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 拍照返回
            case CAMERA_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    File file = new File(Environment.getExternalStorageDirectory(), imgFileName);
                    uploadImg(file);
                }
                break;
            // 从相册到压缩过程
            case IMAGE_REQUEST_CODE:
                LogUtil.debug("resultCode=" + resultCode);
                if (resultCode == Activity.RESULT_OK) {
                    LogUtil.debug("data.getData()=" + data.getData());
                    imageFilePath = CenterUtils.getPath(mActivity, data.getData());
                    updateAvatar();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Calls the base class first, which provides mActivity; it is copied into context before
        // initView and initData use it.
        super.onCreateView(inflater, container, savedInstanceState);
        this.context = mActivity;
        // Lightens the dimming behind the host window to 0.2.
        getActivity().getWindow().setDimAmount(0.2f);
        View view = inflater.inflate(R.layout.ilong_user_center_home, container, false);
        initView(view);
        // initData must follow initView, which creates mAdapter; initClick must come after the
        // RecyclerView is found.
        initData();
        initClick();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        setBackIconVisiable(false);
        handleBackBtn();
    }
}
