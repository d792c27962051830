/*
 * Loads the form for one ticket category from the server, shows its fields in a list, and submits
 * the filled-in ticket. onCreateView sets up the title, list and adapter, then requests the field
 * definitions, and bindView hands them to the adapter once they arrive. Each text edit or picture
 * pick re-checks the required fields to enable or disable the submit button. A submit splits the
 * inputs into a content map and top-level values, compresses and uploads the pictures of each
 * image field, and posts the ticket only after every image field has finished. The submitAllowed
 * flag, the imgUploaded counter and the uploadData map are shared by these asynchronous steps.
 */
package com.dalnovo.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnovo.CSSDK;
import com.dalnovo.activity.GeneralDialog;
import com.dalnovo.adapter.TicketDetialRecyclerAdapter;
import com.dalnovo.inf.NetListener;
import com.dalnovo.inf.QACallback;
import com.dalnovo.model.TicketForm;
import com.dalnovo.model.TicketModle;
import com.dalnovo.tool.OKHttp3Helper;
import com.dalnovo.tool.ResUtil;
import com.dalnovo.tool.Tool;
import com.dalnovo.utils.LoadingDialogHelper;
import com.dalnovo.utils.Logd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 提交工单
 */
public class TicketDetialFragment extends BaseFragment {
    public static final String TAG = "TicketDetialFragment";

    private LinearLayoutManager lmgr;

    /**
     * Ticket read from the arguments under "data"; its id and pid select the form and become
     * quest_class_lv2 and quest_class_lv1 of the submission, and isAdd adds pid to both requests.
     */
    private TicketModle tm;

    private TicketDetialRecyclerAdapter formAdapter;
    private RecyclerView rvForm;
    /**
     * Field definitions from the server, null until the form request succeeds; bindView gives each
     * field the index position plus 1000, and onActivityResult matches request codes against it.
     */
    private List<TicketForm> formList;
    private Context context;

    private TextView tvTitle;

    private Button btnSubmit;

    /**
     * Counts image fields, not single pictures, whose uploads have all succeeded; submitText
     * resets it, and the ticket is posted when it reaches the number of image fields.
     */
    private int imgUploaded = 0;

    /**
     * Body of the apply request. Keys such as contact, pictures, content, the class levels, token
     * and pid are overwritten on each submission rather than cleared.
     */
    private Map<String, Object> uploadData = new HashMap<>();

    /**
     * Static reference to the most recently created form, set in initView.
     */
    public static TicketDetialFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = mActivity;
        View rootView = inflater.inflate(ResUtil.getLayoutId(context,"ilong_frag_ticket_detial"),
                container, false);

        // Restored from saved state, the arguments still hold the ticket type, so the setup runs too.
        if (savedInstanceState != null) {
            Logd.e(TAG, "TicketDetialFragment.savedInstanceState != null");
        }
        // dealTile must run first because it creates tvTitle, which initView may overwrite;
        // initView in turn creates tm and formAdapter, which bindData and its callback use.
        dealTile(rootView);
        initView(rootView);
        bindData(rootView);

        return rootView;
    }

    /**
     * Sets up the action bar: hides the message area, shows a default title and makes the back
     * arrow close the form.
     */
    private void dealTile(View rootView) {
        ImageView ivBack = rootView.findViewById(ResUtil.getId(context,"actionBar_iv_back"));
        RelativeLayout rlMsg = (RelativeLayout) rootView.findViewById(ResUtil.getId(context,"actionBar_rl_msg"));
        rlMsg.setVisibility(View.GONE);
        tvTitle = (TextView) rootView.findViewById(ResUtil.getId(context,"actionBar_tv_title"));
        tvTitle.setText(ResUtil.getStringId(context, "myticket_detial"));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BackFragment();
            }
        });
    }

    /**
     * Runs after every text edit and picture pick, so the button always reflects all fields:
     * orange and enabled when checkValueEmpty passes, gray and disabled otherwise.
     */
    private void onInputChanged(){
        if (checkValueEmpty()) {
            btnSubmit.setBackgroundResource(ResUtil.getDrawableId(context,"ilong_bg_orange"));
            btnSubmit.setEnabled(true);
        }else{
            btnSubmit.setBackgroundResource(ResUtil.getDrawableId(context,"ilong_bg_gray"));
            btnSubmit.setEnabled(false);
        }
    }

    private void initView(View rootView) {

        instance = this;

        // The fragment must be created with a serialized TicketModle under "data"; every later
        // request reads it.
        tm = (TicketModle) getArguments().getSerializable("data");

        // The default title stays when quest_id_text is null or empty.
        if (tm.getQuest_id_text() != null && tm.getQuest_id_text().length() > 0) {
            tvTitle.setText(tm.getQuest_id_text());
        }

        rvForm = (RecyclerView) rootView.findViewById(ResUtil.getId(context,"rv_content"));
        btnSubmit = (Button) rootView.findViewById(ResUtil.getId(context,"btn"));

        btnSubmit.setEnabled(false);
        btnSubmit.setBackgroundResource(ResUtil.getDrawableId(context,"ilong_bg_gray"));

        TicketDetialRecyclerAdapter.OnItemTextChangedLsitener listener = new TicketDetialRecyclerAdapter.OnItemTextChangedLsitener() {
            @Override
            public void onTextChanged(CharSequence charSequence) {
                onInputChanged();
            }
        };

        // The adapter starts empty; the real fields are supplied by bindView after the form
        // request answers.
        formAdapter = new TicketDetialRecyclerAdapter(mActivity, new ArrayList<TicketForm>(), listener);

        lmgr = new LinearLayoutManager(mActivity);
        rvForm.setLayoutManager(lmgr);
        rvForm.setAdapter(formAdapter);
    }

    private void bindData(final View rootView) {

        String url = CSSDK.getInstance().getApiUrl() + "/Ticket/form";

        Map<String, Object> params = new HashMap<>();
        params.put("token", CSSDK.getInstance().getToken());
        params.put("id", tm.getId());
        // pid is sent only for tickets marked isAdd; postMsg applies the same rule.
        if (tm.isAdd) {
            params.put("pid", tm.getPid());
        }

        // keep the token out of the log
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("token");
        Logd.i(TAG, "params=" + logParams);
        LoadingDialogHelper.startProgressDialog(mActivity);
        OKHttp3Helper.getInstance().get(mActivity, url, params, new NetListener() {
            @Override
            public void onSuccess(Object tag, String result) {

                JSONObject json = JSON.parseObject(result);
                Logd.i(TAG, result);
                // The response must carry a data array; each element becomes one TicketForm.
                formList = JSON.parseArray(json.get("data").toString(),
                        TicketForm.class);
                bindView(rootView);
                LoadingDialogHelper.stopProgressDialog();
                // An empty form still stays on screen with no fields; the toast only tells the
                // user there is nothing to fill in.
                if (formList.size() == 0) {
                    Toast.makeText(mActivity,ResUtil.getStringId(context, "ticket_notUpload"),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                LoadingDialogHelper.stopProgressDialog();
                Toast.makeText(mActivity,ResUtil.getStringId(context,"network_anomaly"),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Numbers the fields and hands them to the adapter; for example, three fields get indexes
     * 1000, 1001 and 1002. A single field with a null type rejects the whole form: a toast is
     * shown, the fragment is popped and the adapter is never filled.
     */
    private void bindView(View rootView) {
        for (int i = 0; i < formList.size(); i++) {
            formList.get(i).setIndex(i + 1000);
            if (formList.get(i).getType() == null) {
                Toast.makeText(context,
                        ResUtil.getStringId(context,"ilong_ticket_detail_error"),
                        Toast.LENGTH_SHORT)
                        .show();
                BackFragment();
                return;
            }
        }

        formAdapter.setData(formList);

        // This is the same view as btnSubmit; its click listener is attached only after a valid
        // form has been loaded.
        Button btn = (Button) rootView.findViewById(ResUtil.getId(context,"btn"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitAllowed blocks repeat taps while a submission is in flight. postMsg sets it
                // back to true whether the request succeeds or fails; it is cleared before
                // submitText so that a path ending at once (no storage permission) can set it back.
                if (submitAllowed) {
                    LoadingDialogHelper.startProgressDialog(mActivity);
                    submitAllowed = false;
                    submitText();
                }
            }
        });

    }

    /**
     * Builds the submission from the current inputs. Non-image fields go into the content map by
     * id, except "contact", which goes directly into uploadData. The loop also counts the fields
     * that hold a picture.
     */
    private void submitText() {
        imgUploaded = 0;
        Map<String, Object> data = new HashMap<>();

        int imgNeed = 0;

        for (int i = 0; i < formList.size(); i++) {
            TicketForm fm = formList.get(i);
            if (!fm.getType().equals("3")) {
                String id = fm.getId();
                if (id.equals("contact")) {
                    uploadData.put(id, fm.getInputStr());
                } else {
                    data.put(id, fm.getInputStr());
                }
            }
            // Only fields with a real picture count towards imgNeed.
            if (hasPicture(fm)) {
                imgNeed++;
            }
        }

        // Without pictures the content is sent at once; for example, a field with id q1 and input
        // abc gives content {"q1":"abc"}. Otherwise the post waits until every image field has
        // uploaded.
        if (imgNeed == 0) {
            String content = JSON.toJSONString(data);
            uploadData.put("content", content);
            doPostMsg();
        } else {
            submitImg(imgNeed, data);
        }

    }

    /** Because of the trailing placeholder, a list above 1 holds at least one real picture. */
    private static boolean hasPicture(TicketForm fm) {
        // For example, a list holding a path and the placeholder has size 2 and counts, while a
        // list holding only the placeholder does not.
        return fm.getImgList() != null && fm.getImgList().size() > 1;
    }

    /**
     * Starts one compress-and-upload batch for each image field; all batches run side by side and
     * share imgTotal and the same content map.
     */
    private void submitImg(final int imgTotal, Map<String, Object> mapData) {
        for (int i = 0; i < formList.size(); i++) {

            final TicketForm fm = formList.get(i);
            // Only fields holding a picture besides the placeholder are uploaded, as imgNeed counts.
            if (fm.getType().equals("3") && hasPicture(fm)) {
                // The storage permission is checked per image field; without it that field is
                // skipped, a toast is shown and the button is armed again.
                boolean hasPermission = checkPermissionREAD_EXTERNAL_STORAGE(mActivity);
                if (hasPermission) {
                    douploadImg(fm, imgTotal, mapData);
                } else {
                    submitAllowed = true;
                    LoadingDialogHelper.stopProgressDialog();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity,
                                    ResUtil.getStringId(context,"ask_permission"), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Uploads all pictures of one field. Their server results, joined by commas, go into
     * uploadData under "pictures" when the field id is "pictures", and into the content map
     * otherwise. For example, with two image fields the first success only logs 1 of 2, and the
     * second serializes the content and posts.
     */
    private void douploadImg(TicketForm fmImg, final int imgTotal, final Map<String, Object> mapData) {
        final String key = fmImg.getId();
        doUploadAllImg(fmImg.getImgList(), new QACallback() {
            @Override
            public void onSuccess(Object response) {
                Logd.e(TAG, "上传图片返回：" + response.toString());
                imgUploaded++;

                if (key.equals("pictures")) {
                    uploadData.put(key, response.toString());
                } else {
                    mapData.put(key, response.toString());
                }

                // The content map already holds the text fields from submitText, so serializing it
                // here captures both text and picture values.
                if (imgUploaded == imgTotal) {
                    Logd.e(TAG, "start upload msg !");
                    String content = JSON.toJSONString(mapData);
                    uploadData.put("content", content);
                    doPostMsg();
                } else {
                    Logd.e(TAG, "imgUploaded: " + imgUploaded + ", " + imgTotal);
                }
            }

            @Override
            public void onFail(Object response) {
                // A failed field never increments imgUploaded, so that submission is not posted;
                // the progress dialog stops and the button accepts a new tap.
                LoadingDialogHelper.stopProgressDialog();
                submitAllowed = true;
                // a form left before the answer has no screen to show it on
                if (!isAdded()) {
                    return;
                }
                // "compress error" is the value compressMore reports when compression fails;
                // upload failures arrive as an empty string or an exception.
                if ("compress error".equals(response)) {
                    showDialog("压缩失败",getResources().getDrawable(ResUtil.getDrawableId(context,"icon_warn")));
                } else {
                    showDialog("上传失败",getResources().getDrawable(ResUtil.getDrawableId(context,"icon_warn")));
                }
            }
        });

    }

    /**
     * Returns true only when every field with must "1" has non-blank text, or, for type "3", at
     * least two list entries, meaning one picture plus the placeholder. For example, a required
     * image field holding only the placeholder returns false. A type "3" field with non-blank text
     * also passes.
     */
    private boolean checkValueEmpty() {
        boolean canSubmit = true;
        for (int i = 0; i < formList.size(); i++) {
            TicketForm fm = formList.get(i);
            String must = fm.getMust();
            String text = fm.getInputStr();
            if (must.equals("1")) {
                if ((text == null || text.trim().length() == 0)) {
                    if (!fm.getType().equals("3")) {
                        canSubmit = false;
                    } else if (fm.getImgList() == null || fm.getImgList().size() < 2) {
                            canSubmit = false;
                    }
                }
            }
        }
        return canSubmit;
    }

    private boolean verifyData(String text, String must) {
        if (must.equals("1")) {
            if (text.isEmpty() || text.trim().equals("")) {
                return false;
            }
        }
        return true;
    }

    /**
     * False from a submit tap until the apply request answers, an upload fails or the permission
     * check fails.
     */
    private boolean submitAllowed = true;

    /**
     * Adds the ticket's category pair and the session token to the collected values before
     * sending.
     */
    private void doPostMsg() {
        Logd.e(TAG, "doPostMsg");
        uploadData.put("quest_class_lv1", tm.getPid());
        uploadData.put("quest_class_lv2", tm.getId());
        uploadData.put("token", CSSDK.getInstance().getToken());

        postMsg();
    }

    private void postMsg() {

        String url = CSSDK.getInstance().getApiUrl() + "/Ticket/apply";

        if (tm.isAdd) {
            uploadData.put("pid", tm.getPid());
        }

        // keep the token out of the log
        Map<String, Object> logData = new HashMap<>(uploadData);
        logData.remove("token");
        Logd.e(TAG, logData.toString());
        OKHttp3Helper.getInstance().post(mActivity, url, uploadData, new NetListener() {
            @Override
            public void onSuccess(Object tag, String result) {
                Logd.i(tag + "");
                Logd.i(result);
                try {
                    // a form left before the answer has no screen to show it on (finally still runs)
                    if (!isAdded()) {
                        return;
                    }
                    // Only code 200 counts as success; any other code shows the failure dialog. A
                    // body that cannot be parsed is only logged, and the finally block still
                    // re-arms the button.
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        showDialog(TicketDetialFragment.this.getResources().getString(ResUtil.getStringId(context,
                                "ticket_success")),getResources().getDrawable(ResUtil.getDrawableId(context,"icon_success")));
                        // On success the whole back stack is cleared before MainFragment loads
                        // the ticket list (MY_QUIZ_TYPE).
                        getFragmentManager().popBackStack(null, android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        // MainFragment.instance is a static reference that must already be set
                        // when a submission succeeds.
                        MainFragment.instance.loadFragment(MainFragment.MY_QUIZ_TYPE);
                    } else {
                        showDialog(TicketDetialFragment.this.getResources().getString(ResUtil.getStringId(context,
                                "ticket_failed")),getResources().getDrawable(ResUtil.getDrawableId(context,"icon_warn")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    submitAllowed = true;
                    LoadingDialogHelper.stopProgressDialog();
                }
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                e.printStackTrace();
                // a form left before the answer has no screen to show it on
                if (isAdded()) {
                    showDialog(TicketDetialFragment.this.getResources().getString(ResUtil.getStringId(context,
                            "ticket_failed")),getResources().getDrawable(ResUtil.getDrawableId(context,"icon_warn")));
                }
                LoadingDialogHelper.stopProgressDialog();
                submitAllowed = true;
            }
        });
    }

    /**
     * Sends one file as "pic" with the token. On code 200 the callback receives the response's
     * data string, on any other code an empty string, and on a parse or network error the
     * exception.
     */
    private void uploadImg(File imgFile, final QACallback callback) {
        final String url = CSSDK.getInstance().getApiUrl() + "/Ticket/uploadImg";

        Map<String, Object> params = new HashMap<>();
        params.put("pic", imgFile);
        params.put("token", CSSDK.getInstance().getToken());

        OKHttp3Helper.getInstance().sendFile(mActivity, url, params, new NetListener() {
            @Override
            public void onSuccess(Object tag, String result) {

                Logd.i(tag + "");
                Logd.i(result);
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        callback.onSuccess(jsonObject.getString("data"));
                    } else {
                        callback.onFail("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFail(e);
                }
            }

            @Override
            public void onFailure(Object tag, Exception e) {
                e.printStackTrace();
                callback.onFail(e);
            }
        });
    }

    /**
     * 压缩多张图片
     */
    private void compressMore(List<String> imgPaths, final QACallback callback) {
        // The compressions run one at a time: each success pops the next task and posts it, and
        // the last success passes all compressed paths to uploadPaths. For example, with pictures
        // a, b and c, a runs first, then b, then c, and then the uploads start.
        final LinkedList<Runnable> tasks = new LinkedList<>();
        final List<String> mCompressNewList = new ArrayList<>();
        // A Handler built without arguments uses the calling thread's Looper, so each queued task
        // is posted back to that thread.
        final Handler handler = new Handler();

        class Task implements Runnable {

            private String imagePath;

            Task(String imagePath) {
                this.imagePath = imagePath;
            }

            @Override
            public void run() {
                Luban.with(context)
                        .load(new File(imagePath))
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                mCompressNewList.add(file.getPath());
                                if (!tasks.isEmpty()) {
                                    final Runnable task = tasks.pop();
                                    handler.post(task);
                                } else {
                                    uploadPaths(mCompressNewList, callback);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failure reports "compress error" once, and the remaining
                                // queued tasks are never started.
                                callback.onFail("compress error");
                            }
                        }).launch();
            }
        }

        // The add tile's placeholder entry is skipped here.
        for (String imagePath : imgPaths) {
            // the add tile's placeholder is no picture
            if (!TicketDetialRecyclerAdapter.TYPE_FLAG.equals(imagePath))
                tasks.add(new Task(imagePath));
        }

        // pop throws NoSuchElementException on an empty list, so imgPaths must hold at least one
        // picture besides the placeholder (submitImg only sends such fields).
        final Runnable task = tasks.pop();
        handler.post(task);
    }

    private void uploadPaths(List<String> resultList, final QACallback callback) {
        // Each batch (one image field) counts its own uploads, so fields uploading at once do not
        // mix their counts.
        final int[] imgNum = {0};
        // Every entry is a compressed picture (the placeholder is left out before compression), so
        // the callback fires after size uploads; for example, two entries fire after two successes.
        final int totalNum = resultList.size();
        // Server results are joined in the order the uploads finish, not in list order; for
        // example, results x then y give "x,y".
        final StringBuffer imgsString = new StringBuffer();
        for (String imgPath : resultList) {
            Logd.i("ImgPath: " + imgPath);
            // Only absolute paths are sent to uploadImg.
            if (imgPath.startsWith("/")) {
                final File imgFile = new File(imgPath);
                Logd.i(imgPath + ", " + imgFile.length());
                uploadImg(imgFile, new QACallback() {
                    @Override
                    public void onSuccess(Object o) {
                        imgNum[0]++;
                        Logd.i(TAG, "已上传" + imgNum[0]);
                        if (imgNum[0] == 1)
                            imgsString.append(o);
                        else{
                            imgsString.append(",");
                            imgsString.append(o);
                        }
                        if (imgNum[0] == totalNum) {
                            Logd.i(TAG, "回调成功");
                            // The buffer itself is passed on; douploadImg turns it into a string.
                            callback.onSuccess(imgsString);
                        }
                    }

                    @Override
                    public void onFail(Object o) {
                        // Every failing picture forwards its own failure, so one field can report
                        // more than once.
                        callback.onFail(o);
                    }
                });
            }
        }
    }

    /**
     * The lock is held only while compression is started; the compressions and uploads continue
     * asynchronously after it is released.
     */
    private synchronized void doUploadAllImg(List<String> imgPaths, final QACallback callback) {
        compressMore(imgPaths, callback);
    }

    private GeneralDialog dialog;

    /**
     * Builds a new GeneralDialog on each call and keeps it in the dialog field. After show(), it
     * is set to close on an outside touch, to hide its title and buttons, to show the given tip
     * image and to use a close time of 2000.
     */
    private void showDialog(String str,Drawable drawable){
        dialog = new GeneralDialog(mActivity);
        dialog.setMessage(str);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        dialog.hideTitle();
        dialog.hideBtn();
        dialog.setTipImage(drawable);
        dialog.setCloseTime(2000);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker delivers no intent, and nothing changes.
        if (data == null || "".equals(data))
            return;
        Uri uri = data.getData();
        String picturePath = Tool.uriToURL(mActivity, uri);

        Logd.i("picturePath：" + picturePath);

        // GIF files are rejected before the size check.
        if (picturePath.endsWith(".gif")) {
            Toast.makeText(mActivity,
                    ResUtil.getStringId(context,"image_nogif"),Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        // File.length returns 0 for both a missing file and an empty one. The extension test is
        // case-sensitive, so a path ending in .JPG gets the image_choice toast.
        if (new File(picturePath).length() == 0) {
            Toast.makeText(mActivity,
                    ResUtil.getStringId(context,"image_question"),Toast.LENGTH_SHORT)
                    .show();
        } else if (picturePath.endsWith(".jpg")
                || picturePath.endsWith(".png")
                || picturePath.endsWith(".jpeg")) {
            onImgSelected(requestCode, picturePath);
        } else {
            Toast.makeText(mActivity,
                    ResUtil.getStringId(context,"image_choice"),Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public interface OnImgChanged {
        public void onChanged();
    }

    /**
     * The picked image goes to the field whose index equals the request code. The placeholder is
     * moved to the end; for example, [a, type_flag] plus b gives [a, b, type_flag]. A list without
     * the placeholder gets one appended.
     */
    private void onImgSelected(int index, String imgPath) {
        for (int i = 0; i < formList.size(); i++) {
            TicketForm fm = formList.get(i);
            if (fm.getIndex() == index) {
                List<String> imgList = fm.getImgList();
                imgList.remove("type_flag");
                imgList.add(imgPath);
                imgList.add("type_flag");
                onInputChanged();
                formAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hides the soft keyboard first so it does not stay open over the previous screen, then pops
     * one back stack entry.
     */
    private void BackFragment() {
        InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mActivity.getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
        getFragmentManager().popBackStack();
    }

}
