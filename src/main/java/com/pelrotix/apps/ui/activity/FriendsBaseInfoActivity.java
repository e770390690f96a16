/*
 * Shows one friend's profile and lets the user change how they relate to that friend. onCreate
 * takes a userVO from the intent, draws it at once with drawLayout, then starts RequestDate to
 * fetch the full record; on success it calls drawLayout again with the fetched data. Each action
 * (edit remark name, delete friend, home-page switch, shield-dynamic switch) goes through
 * sendRequestion, which starts an ActionRequest whose first integer picks the server endpoint.
 * ActionRequest returns the reply's "result" field: 0 counts as success, and 1 (also used for
 * empty or unparseable replies) reverts the switch that was toggled. Tapping the icon zooms a copy
 * over the screen, and the isAnimotion flag lets a tap or the back key dismiss it.
 */
package com.pelrotix.apps.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelrotix.apps.base.Global;
import com.pelrotix.apps.bean.OtherInfoVO;
import com.pelrotix.apps.bean.userVO;
import com.pelrotix.apps.ui.view.CustomTextView;
import com.pelrotix.apps.utils.BussinessUtil;
import com.pelrotix.apps.utils.HttpFormUtil;
import com.pelrotix.apps.utils.ImageDownloader;
import com.pelrotix.apps.utils.ImageDownloader.Mode;
import com.pelrotix.apps.utils.LayoutParamUtils;
import com.pelrotix.apps.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class FriendsBaseInfoActivity extends Activity {
  /**
   * Kept as a field so onDestroy and the back and home buttons can cancel the profile fetch while
   * it is still running.
   */
  private RequestDate requestDate;
  /**
   * Numeric id of the friend, set once in onCreate and sent as "otherid" by both background tasks.
   */
  private int otherId;
  /**
   * Remark name returned by the edit screen; onActivityResult writes it before starting action 1,
   * and that task reads it both to send it and to show it on success.
   */
  private String rankname;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.friendsbase_layout);
    // The "user" extra is required; without it user is null and the lines below throw.
    final userVO user = (userVO) getIntent().getSerializableExtra("user");
    drawLayout(user);
    // Prefers userid and falls back to id when userid is empty, e.g. userid "" and id "42" gives
    // otherId 42; parseInt throws NumberFormatException if the chosen string is not a decimal
    // integer.
    if (TextUtils.isEmpty(user.userid)) {
      otherId = Integer.parseInt(user.id);
    } else {
      otherId = Integer.parseInt(user.userid);
    }
    // The screen is already drawn from the intent data, so the fetch only refreshes it.
    requestDate = new RequestDate();
    requestDate.execute(otherId + "");
  }

  protected void onDestroy() {
    super.onDestroy();
    // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so drawLayout is not
    // run against a destroyed activity.
    requestDate.cancel(true);
  }

  /**
   * Runs once with the intent's user and again with the fetched one; each run looks the views up
   * again and replaces their listeners, so handlers do not pile up.
   */
  private void drawLayout(final userVO user) {
    TextView bottomView = (TextView) findViewById(R.id.bottom_text);
    bottomView.setText("好友资料");

    bottomView.getLayoutParams().height = LayoutParamUtils.getMiddleBtnHeight();
    bottomView.getLayoutParams().width = LayoutParamUtils.getMiddleBtnWidth();
    bottomView.invalidate();

    LayoutParamUtils.getMiddleBtnParmas(this);
    LayoutParamUtils.getBackBtnParmas(this);

    Button returnBtn = (Button) findViewById(R.id.previousBtn);
    returnBtn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
    returnBtn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
    returnBtn.invalidate();

    Button homeBtn = (Button) findViewById(R.id.homeBtn);
    homeBtn.getLayoutParams().height = LayoutParamUtils.getBackBtnHeight();
    homeBtn.getLayoutParams().width = LayoutParamUtils.getBackBtnWidth();
    homeBtn.invalidate();
    homeBtn.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Returns to MyPhotoHomeActivity for the logged-in user, with CLEAR_TOP removing
        // activities above it in the task.
        Intent intent = new Intent(FriendsBaseInfoActivity.this,
            MyPhotoHomeActivity.class);
        intent.putExtra("userid", Global.userInfo.userid);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        FriendsBaseInfoActivity.this.finish();
        startActivity(intent);
        requestDate.cancel(true);
      }
    });
    returnBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        FriendsBaseInfoActivity.this.finish();
        requestDate.cancel(true);
      }
    });
    Bitmap defaultImage = BitmapFactory.decodeResource(getResources(),
        R.drawable.no_upload_head);
    ImageDownloader imageDown = new ImageDownloader(this, defaultImage,
        Global.defaultImgDir);
    imageDown.setMode(Mode.CORRECT);
    imageDown.setThread(Thread.currentThread());
    CustomTextView remarkNameV = (CustomTextView) findViewById(R.id.remarkName);
    ImageView sexImg = (ImageView) findViewById(R.id.sexImg);
    CustomTextView introV = (CustomTextView) findViewById(R.id.intro);
    TextView photonumV = (TextView) findViewById(R.id.photonum);
    TextView ConstellationV = (TextView) findViewById(R.id.Constellation);
    TextView lastLoginDateV = (TextView) findViewById(R.id.lastLoginDate);
    TextView mainPageSurplusNumV = (TextView) findViewById(R.id.mainPageSurplusNum);
    LinearLayout photoListV = (LinearLayout) findViewById(R.id.photoList);
    final CheckBox setToMainPageV = (CheckBox) findViewById(R.id.setToMainPage);
    final CheckBox shieldDynamicV = (CheckBox) findViewById(R.id.shieldDynamic);

    final ImageView iconView = (ImageView) findViewById(R.id.icon);
    final ImageView iconAnimotion = (ImageView) findViewById(R.id.iconAnimotion);
    final View iconPreView = findViewById(R.id.iconPre);
    final View touchView = findViewById(R.id.touchView);
    CustomTextView nickView = (CustomTextView) findViewById(R.id.nickname);
    if (TextUtils.isEmpty(user.nickname)) {
      nickView.setText("获取中...");
    } else {
      nickView.setText(user.nickname);
    }
    nickView.reSet();
    // The zoom handler is only installed when there is an icon; the small view and the overlay
    // copy both load the same image.
    if (user.icon != null) {
      imageDown.download(user.getIcon(), iconView);
      imageDown.download(user.getIcon(), iconAnimotion);
      iconView.setOnClickListener(new OnClickListener() {
        public void onClick(View v) {
          // Stops a second tap from restarting the zoom while the overlay is shown; only
          // dismissView's end callback clears the flag.
          if (!isAnimotion) {
            isAnimotion = true;
            float viewWidth = iconAnimotion.getLayoutParams().width;
            int ImageWidth = iconView.getLayoutParams().width;
            // Scale factor is screen width over overlay width, e.g. 720 / 180 = 4, so the overlay
            // grows to fill the width.
            float viewRound = Global.screen_width / viewWidth;
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, viewRound,
                1f, viewRound);
            // Moves from iconPreView's position to x 0 and y (screen_height - icon width) / 4,
            // e.g. (1280 - 180) / 4 = 275, computed in float.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                iconPreView.getLeft(), 0, iconPreView.getTop(),
                (Global.screen_height - ImageWidth) / 2f / 2f);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(scaleAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(500);
            // Fill-after keeps the overlay enlarged when the 500 ms animation ends, rather than
            // snapping back.
            animationSet.setFillAfter(true);
            iconAnimotion.startAnimation(animationSet);
            iconAnimotion.setVisibility(View.VISIBLE);
            // touchView appears over the screen so a tap anywhere dismisses the zoom.
            touchView.setVisibility(View.VISIBLE);
            touchView.setOnClickListener(new OnClickListener() {
              @Override
              public void onClick(View v) {
                dismissView();
              }
            });
            animationSet.setAnimationListener(new AnimationListener() {
              @Override
              public void onAnimationStart(Animation animation) {
              }

              @Override
              public void onAnimationRepeat(Animation animation) {
              }

              @Override
              public void onAnimationEnd(Animation animation) {
              }
            });
          }
        }
      });
    }
    if (!TextUtils.isEmpty(user.remarkName)) {
      remarkNameV.setText("备注名:" + user.remarkName);
    } else {
      remarkNameV.setText(" ");
    }
    remarkNameV.reSet();
    if (!TextUtils.isEmpty(user.intro)) {
      introV.setText(user.intro);
    } else {
      introV.setText("");
    }
    introV.reSet();
    // A sex of 0 shows the woman icon; every other value shows the man icon.
    if (user.sex == 0) {
      sexImg.setImageResource(R.drawable.ico_gender_woman);
    } else {
      sexImg.setImageResource(R.drawable.ico_gender_man);
    }
    // The count is shown with a suffix, e.g. photonum 12 gives "12张".
    photonumV.setText(user.photonum + "张");
    photoListV.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        BussinessUtil.jump2OtherPhotoList(FriendsBaseInfoActivity.this, user.status + "",
            user.id);
      }
    });

    LinearLayout ConstellationLayoutV = (LinearLayout) findViewById(R.id.ConstellationLayout);
    if (!TextUtils.isEmpty(user.constellation)) {
      ConstellationV.setText(user.constellation);
      ConstellationLayoutV.setVisibility(View.VISIBLE);
    } else {
      // With no constellation the whole row is hidden, so the placeholder text is never visible.
      ConstellationV.setText("未知");
      ConstellationLayoutV.setVisibility(View.GONE);
    }
    // A lastLoginDate of 0 is treated as unknown rather than converted.
    if (user.lastLoginDate != 0) {
      lastLoginDateV.setText(TimeUtil.converTime(user.lastLoginDate));
    } else {
      lastLoginDateV.setText("未知");
    }
    if (!TextUtils.isEmpty(user.mainPageSurplusNum)) {
      mainPageSurplusNumV.setText("剩余" + user.mainPageSurplusNum + "个位置");
    } else {
      mainPageSurplusNumV.setText("剩余0个位置");
    }
    // "0" unchecks and any other non-empty value checks; an empty value leaves the box as it was,
    // so a redraw keeps the earlier state.
    if (!TextUtils.isEmpty(user.setToMainPage)) {
      if (user.setToMainPage.equals("0")) {
        setToMainPageV.setChecked(false);
      } else {
        setToMainPageV.setChecked(true);
      }
    }
    if (!TextUtils.isEmpty(user.shieldDynamic)) {
      if (user.shieldDynamic.equals("0")) {
        shieldDynamicV.setChecked(false);
      } else {
        shieldDynamicV.setChecked(true);
      }
    }
    findViewById(R.id.addRemarkName).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View arg0) {
        Intent intent = new Intent(FriendsBaseInfoActivity.this,
            ReprePhoneActivity.class);
        intent.putExtra("step", 100);
        intent.putExtra("hint", user.remarkName);
        // Request code 5 is not checked in onActivityResult, which reacts to any result carrying a
        // non-empty "nickname".
        startActivityForResult(intent, 5);
      }
    });
    findViewById(R.id.deleteFriend).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View arg0) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(
            FriendsBaseInfoActivity.this);
        dialog.setMessage("你确定要与 " + user.nickname + " 解除好友关系吗");
        dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Action 2 deletes the friendship; the screen closes only when the server answers 0.
            sendRequestion(2, 0);
          }
        });
        dialog.setNegativeButton("否", null);
        dialog.show();
      }
    });
    // With no surplus value the box cannot be toggled; otherwise clicks go to the handler below.
    if (TextUtils.isEmpty(user.mainPageSurplusNum)) {
      setToMainPageV.setClickable(false);
    } else {
      setToMainPageV.setClickable(true);
      setToMainPageV.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // The checkbox has already toggled when onClick runs. Only turning it on with surplus <=
          // 0 is blocked: surplus "0" and now checked gives the toast and the box is flipped back.
          // Unchecking always sends. The surplus is the value captured when this listener was
          // installed and is not updated after a successful change.
          if (!(Integer.parseInt(user.mainPageSurplusNum) <= 0 && setToMainPageV
              .isChecked())) {
            sendRequestion(3, (setToMainPageV.isChecked() ? 1 : 0));
          } else {
            makeToast("首页位置已满");
            setToMainPageV.setChecked(!setToMainPageV.isChecked());
          }
        }
      });
    }
    shieldDynamicV.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Turning shielding on asks for confirmation first, and both "cancel" and dismissing the
        // dialog flip the box back. Turning it off sends at once.
        if (shieldDynamicV.isChecked()) {
          AlertDialog.Builder builder = new AlertDialog.Builder(FriendsBaseInfoActivity.this);
          builder.setMessage("屏蔽动态后，你在动态页讲无法看到对方最新照片，确定吗？");
          builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
              sendRequestion(4, (shieldDynamicV.isChecked() ? 1 : 0));
            }
          });
          builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              shieldDynamicV.setChecked(!shieldDynamicV.isChecked());
            }
          });
          builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              shieldDynamicV.setChecked(!shieldDynamicV.isChecked());
            }
          });
          builder.show();
        } else {
          sendRequestion(4, (shieldDynamicV.isChecked() ? 1 : 0));
        }
      }
    });
  }

  /**
   * True from the start of the zoom until dismissView's fade finishes.
   */
  private boolean isAnimotion = false;

  /**
   * Hides the overlay at once and runs a 1 ms fade; touchView is hidden and the flag cleared only
   * in the fade's end callback.
   */
  private void dismissView() {
    final ImageView iconAnimotion = (ImageView) findViewById(R.id.iconAnimotion);
    final View touchView = findViewById(R.id.touchView);
    iconAnimotion.setVisibility(View.GONE);
    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
    AnimationSet animationSet = new AnimationSet(true);
    animationSet.addAnimation(alphaAnimation);
    animationSet.setDuration(1);
    animationSet.setFillAfter(true);
    iconAnimotion.startAnimation(animationSet);
    animationSet.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        iconAnimotion.setVisibility(View.GONE);
        touchView.setVisibility(View.GONE);
        isAnimotion = false;
      }
    });

  }

  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
      // While zoomed, back closes the overlay and returns false instead of finishing the activity.
      if (isAnimotion) {
        dismissView();
        return false;
      }
      return super.onKeyDown(keyCode, event);
    default:
      return super.onKeyDown(keyCode, event);
    }
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // No data or an empty nickname (e.g. the user backed out of the edit screen) sends nothing.
    if (data == null) {
      return;
    }
    String nickname = data.getStringExtra("nickname");
    if (TextUtils.isEmpty(nickname)) {
      return;
    }
    rankname = nickname;
    sendRequestion(1, 0);
  }

  private void sendRequestion(int witch, int pas) {
    // Passed as varargs: params[0] is the action code (1 to 4) and params[1] the switch value,
    // used only by codes 3 and 4.
    Integer[] params = new Integer[] { witch, pas };
    new ActionRequest().execute(params);
  }

  private void makeToast(String str) {
    Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
  }

  /**
   * Each instance performs one action; what is stored on the task so onPostExecute knows which
   * switch to revert or which message to show.
   */
  private class ActionRequest extends AsyncTask<Integer, Void, Integer> {
    private ProgressDialog dialog;
    private int what;

    protected void onPreExecute() {
      super.onPreExecute();
      // The dialog is created here but shown only through publishProgress, which codes 1 and 2
      // call; switch toggles run without a visible dialog.
      dialog = new ProgressDialog(FriendsBaseInfoActivity.this);
      dialog.setMessage("请等待...");
      dialog.setOnCancelListener(new OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
          // Cancelling the dialog cancels the task; onCancelled then dismisses it and
          // onPostExecute is skipped, so a toggled switch is not reverted.
          cancel(true);
        }
      });
    }

    protected void onCancelled() {
      super.onCancelled();
      if (dialog != null) {
        dialog.dismiss();
      }
    }

    protected Integer doInBackground(Integer... params) {
      what = params[0];
      int pams = params[1];
      List<NameValuePair> sendParams = new ArrayList<NameValuePair>();
      sendParams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
      sendParams.add(new BasicNameValuePair("otherid", otherId + ""));
      String jsonStr = "";
      switch (what) {
      case 1:// 更新备注名
        publishProgress();
        sendParams.add(new BasicNameValuePair("remarkName", rankname));
        jsonStr = HttpFormUtil.postUrl("updateRemarkName", sendParams, "get");
        break;
      case 2:// 删除好友
        publishProgress();
        jsonStr = HttpFormUtil.postUrl("deleteOtherFriendDetailInfo", sendParams,
            "get");
        break;
      case 3:// 是否设置为首页
        sendParams.add(new BasicNameValuePair("setToMainPage", pams + ""));
        jsonStr = HttpFormUtil.postUrl("updateOtherUserInfoSwitch", sendParams, "get");
        break;
      case 4:// 是否屏蔽动态信息
        sendParams.add(new BasicNameValuePair("shieldDynamic", pams + ""));
        jsonStr = HttpFormUtil.postUrl("updateOtherUserInfoSwitch", sendParams, "get");
        break;
      default:
        break;
      }
      // Defaults to 1 (failure) when the reply is empty, is not JSON, or lacks "result", since
      // getInt's JSONException is caught here too. Unknown action codes send nothing and also
      // yield 1.
      int code = 1;
      if (!TextUtils.isEmpty(jsonStr)) {
        try {
          JSONObject jsonObj = new JSONObject(jsonStr);
          code = jsonObj.getInt("result");
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      return code;
    }

    protected void onProgressUpdate(Void... values) {
      super.onProgressUpdate(values);
      if (dialog != null && !dialog.isShowing()) {
        dialog.show();
      }
    }

    @Override
    protected void onPostExecute(Integer result) {
      super.onPostExecute(result);
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
      // Result values other than 0 and 1 match no case, so nothing is shown or reverted.
      switch (result) {
      case 1:// 请求失败，恢复开关状态
        CheckBox setToMainPageV = (CheckBox) findViewById(R.id.setToMainPage);
        CheckBox shieldDynamicV = (CheckBox) findViewById(R.id.shieldDynamic);
        makeToast("请求失败");
        // Flips the switch back because the checkbox changed before the request was sent; codes 1
        // and 2 only show the toast.
        if (what == 3) {
          setToMainPageV.setChecked(!setToMainPageV.isChecked());
        } else if (what == 4) {
          shieldDynamicV.setChecked(!shieldDynamicV.isChecked());
        }
        break;
      case 0:
        // On success the label is updated in place from rankname rather than by redrawing.
        if (what == 1) {// 备注名
          TextView remarkNameV = (TextView) findViewById(R.id.remarkName);
          remarkNameV.setText("备注名:" + rankname);
        } else if (what == 2) {// 删除好友
          FriendsBaseInfoActivity.this.finish();
          makeToast("删除好友成功");
        } else {// 首页位置和动态消息设置成功
          makeToast("设置成功");
        }
        break;
      }
    }
  }

  /**
   * Fetches the friend's full detail record so drawLayout can show the server's values.
   */
  private class RequestDate extends AsyncTask<String, Void, userVO> {
    private ProgressDialog dialog;

    protected void onPreExecute() {
      super.onPreExecute();
      dialog = new ProgressDialog(FriendsBaseInfoActivity.this);
      dialog.setMessage("加载中...");
      dialog.setOnCancelListener(new OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
          // Dismissing the loading dialog closes the whole screen, not just the request.
          FriendsBaseInfoActivity.this.finish();
        }
      });

      dialog.show();
    }

    @Override
    protected void onPostExecute(userVO result) {
      super.onPostExecute(result);
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
      // A null result (unparseable reply, or no otherUserDetailInfo in it) shows the failure toast
      // and closes the screen.
      if (result == null) {
        makeToast("请求失败!");
        FriendsBaseInfoActivity.this.finish();
      } else {
        drawLayout(result);
      }
    }

    protected void onCancelled() {
      super.onCancelled();
      if (dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    }

    protected userVO doInBackground(String... params) {
      Gson gson = new Gson();
      List<NameValuePair> sendParams = new ArrayList<NameValuePair>();
      sendParams.add(new BasicNameValuePair("userid", Global.userInfo.userid));
      sendParams.add(new BasicNameValuePair("otherid", params[0]));
      String jsonStr = HttpFormUtil.postUrl("findOtherUserDetailInfo", sendParams,
          "get");
      OtherInfoVO vo;
      try {
        // Only JsonSyntaxException is caught; a null vo is turned into a null result below.
        vo = gson.fromJson(jsonStr, OtherInfoVO.class);
      } catch (JsonSyntaxException e) {
        e.printStackTrace();
        vo = null;
      }
      // The screen needs only the nested user object, not the wrapper.
      return vo != null ? vo.otherUserDetailInfo : null;
    }
  }

}
