/*
 * A customer-service chat screen that keeps a pull-to-refresh list of IMMessage items and can send
 * text or images. The fields min and max hold the oldest and newest message timestamps seen so
 * far, and setMinOrMax widens them. loadOld asks for messages before min and puts them at the
 * front of the list, while loadNew asks for messages after max and adds them at the end. The first
 * loadNew also adds a local welcome entry. An IM notification on EventBus starts a new loadNew, so
 * registration in onCreate is paired with unregistering in onDestroy.
 */
package com.jalvera.ui.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.jalvera.domain.IEntityCallBack;
import com.jalvera.domain.IListResultCallBack;
import com.jalvera.domain.M;
import com.jalvera.domain.Result;
import com.jalvera.domain.constant.MsgContants;
import com.jalvera.domain.entity.NotifacationMessage;
import com.jalvera.domain.entity.system.IMMessage;
import com.jalvera.ui.R;
import com.jalvera.ui.adapter.ServiceDataAdapter;
import com.jalvera.ui.constants.Constants;
import com.jalvera.ui.core.BaseActivity;
import com.jalvera.ui.util.BitmapUtil;
import com.jalvera.ui.util.CommonUtil;
import com.jalvera.ui.util.ToastUtil;
import com.jalvera.util.DateTimeUtil;
import com.jalvera.util.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ContactServiceActivity extends BaseActivity {

	@ViewInject(R.id.title_text)
	TextView titleText;
	@ViewInject(R.id.back_text)
	TextView backText;
	@OnClick(R.id.back_text)
	public void backClick(View v) {
		finish();
	}
	@ViewInject(R.id.sendText)
	EditText tex_send;
	@ViewInject(R.id.listView)
	public PullToRefreshListView listView;
	private Handler handler;
	private Context mContext;
	private List<IMMessage> listMessage;
	private ServiceDataAdapter serviceDataAdapter;
	private boolean isBottom = true;

	/**
	 * Stays true until the first loadNew callback has run, so the welcome entry is added only
	 * once.
	 */
	private boolean isFirst = true;
	/**
	 * Starting at Long.MAX_VALUE and 0 lets the first timestamp passed to setMinOrMax set both
	 * bounds, so the first loadNew asks with time 0.
	 */
	private long min = Long.MAX_VALUE;
	private long max = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_service);
		ViewUtils.inject(this);
		titleText.setText(getResources().getString(R.string.jalvera_airline));
		mContext = this;
		initZrlist();
		// Registration lets onEventMainThread receive posted NotifacationMessage events until
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	private void initZrlist() {
		handler = new Handler();
		listMessage = new LinkedList<IMMessage>();
		// Pulling down loads older history and pulling up loads newer messages.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadOld();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadNew();
			}
		});
		serviceDataAdapter = new ServiceDataAdapter(mContext, listMessage);
		listView.setAdapter(serviceDataAdapter);

		// The first fetch, whose callback also appends the welcome entry.
		loadNew();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LogUtils.e("===============listMessage==============" + listMessage.size());
				LogUtils.e("===============position==============" + position);
				// positions include the list header, hence the offset
				if (listMessage.get(position - 1).getId() == 0) {
                    CommonUtil.call(getResources().getString(R.string.telephone));
				}
			}

		});
	}

	private void loadOld() {
		M.im.queryOld(DateTimeUtil.getTime(min), new IListResultCallBack<IMMessage>() {
			@Override
			public void callback(Result r, List<IMMessage> list) throws Exception {
				// The refresh indicator is stopped before the result is checked, so it also stops
				// when nothing comes back.
				listView.onRefreshComplete();
				if (list != null && list.size() > 0) {
					// Going backwards and inserting at index 0 keeps the batch in its own order:
					// for [a, b, c], c goes in first, then b, then a, which leaves a, b, c ahead
					// of the older items.
					for (int i = list.size() - 1; i >= 0; i--) {
						listMessage.add(0, list.get(i));
						setMinOrMax(list.get(i).getAdddate());
					}
					serviceDataAdapter.notifyDataSetChanged();
				} else {
					// A null or empty batch shows a toast and leaves the list and both bounds
					// unchanged.
					ToastUtil.show(mContext, "没有更多内容了");
				}
			}
		});
	}

	private void loadNew() {
		M.im.queryNew(DateTimeUtil.getTime(max), new IListResultCallBack<IMMessage>() {
			@Override
			public void callback(Result r, List<IMMessage> list) throws Exception {
				listView.onRefreshComplete();
				if (list != null && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						listMessage.add(list.get(i));
						setMinOrMax(list.get(i).getAdddate());
					}
				} else {
					ToastUtil.show(mContext, "没有更多内容了");
				}

				// The welcome entry is added after the first batch, so it sits below any messages
				// loaded at startup.
				if (isFirst) {
					addWelcome();
					isFirst = false;
				}

				serviceDataAdapter.notifyDataSetChanged();
				listView.getRefreshableView().setSelection(listView.getBottom());
			}
		});
	}

	/**
	 * Parses the string with DateTimeUtil.getTime and widens the bounds. Starting from min
	 * MAX_VALUE and max 0, a time of 1000 sets both to 1000, and a later 500 lowers only min.
	 */
	private void setMinOrMax(String sTime) {
		long time = DateTimeUtil.getTime(sTime);
		if (time > max) {
			max = time;
		}
		if (time < min) {
			min = time;
		}
	}

	@OnClick(R.id.send)
	public void submit(View view) {
		// When checkExperienceLogin returns true, nothing is sent.
		if (checkExperienceLogin()) {
			return;
		}
		String conent = tex_send.getText().toString().trim();
		// Input made only of spaces trims to empty and is not sent.
		if (!StringUtils.isEmpty(conent)) {
			M.im.submit(conent, new IEntityCallBack<IMMessage>() {
				@Override
				public void callback(Result r, IMMessage entity) throws Exception {
					if (r.isSucc()) {
						listMessage.add(entity);
						// Max is set directly from the sent message, so the next loadNew asks only
						// for messages after it.
						max = DateTimeUtil.getTime(entity.getAdddate());
						serviceDataAdapter.notifyDataSetChanged();
						// The input is cleared only on success, so the text stays after a failed
						// send.
						tex_send.setText("");
						listView.getRefreshableView().setSelection(listView.getBottom());
					} else {
						ToastUtil.show(mContext, r.getResultMessage());
					}
				}
			});
		}
	}

	private String picUrl;
	private String picName;

	@OnClick(R.id.send_view)
	public void imageViewPhoto(View v) {
		popImageOption();
	}

	public void popImageOption() {
		final String[] items = getResources().getStringArray(R.array.picture);
		DateFormat format = new DateFormat();
		// The timestamp is taken when the dialog opens. It is later used as the file name when a
		// gallery pick is saved in onActivityResult.
		picName = format.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + "";
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 opens CameraActivity and item 1 opens the gallery picker. Any other
				// choice only closes the dialog.
				if (which == 0) {
					takePhotos();
				} else if (which == 1) {
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent, Constants.PICTURE_REQUEST);
				}
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public void takePhotos() {
		Intent cameraIntent = new Intent(mContext, CameraActivity.class);
		startActivityForResult(cameraIntent, Constants.CAMERA_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera request comes from CameraActivity. Any result other than RESULT_CANCELED is
		// accepted, but only if a non-empty "path" extra is present.
		if (requestCode == Constants.CAMERA_REQUEST && resultCode != RESULT_CANCELED) {
			if (data.getStringExtra("path") == null || "".equals(data.getStringExtra("path"))) {
				return;
			} else {
				picUrl = data.getStringExtra("path");
			}
			submitImage(picUrl);
		}

		// The gallery branch needs RESULT_OK and a returned Uri. Without a Uri nothing happens.
		if (requestCode == Constants.PICTURE_REQUEST && resultCode == RESULT_OK) {
			if (data.getData() != null) {
				Uri mImageCaptureUri = data.getData();
				Bitmap bitmapRsc = null;
				BitmapFactory.Options options;
				ContentResolver cr = getContentResolver();
				try {
					if (bitmapRsc != null) {
						bitmapRsc.recycle();
					}
					options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					InputStream in = cr.openInputStream(mImageCaptureUri);
					bitmapRsc = BitmapFactory.decodeStream(in, null, options);
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The bitmap stays null when decoding fails or an IOException was caught, and the
				// user is asked to choose again.
				if (bitmapRsc == null) {
					ToastUtil.show(mContext, "请重新选择图片");
					return;
				} else {
					// The decoded image is passed to BitmapUtil.comp with 720 and 720 and then
					// recycled. The result is saved under picName, and the path that saveBitmap
					// returns becomes picUrl.
					Bitmap newBm = BitmapUtil.comp(bitmapRsc, 720, 720);
					if (bitmapRsc != null) {
						bitmapRsc.recycle();
					}
					picUrl = BitmapUtil.saveBitmap(newBm, picName, 100);
					if (newBm != null) {
						newBm.recycle();
					}
				}
				submitImage(picUrl);
			}
		}
	}

	private void submitImage(final String picUrl) {
		// Image sending follows the same login check as text.
		if (checkExperienceLogin()) {
			return;
		}
		// An empty or null path ends the send without a message.
		if (picUrl == null || "".equals(picUrl)) {
			return;
		}
		M.im.submit(new File(picUrl), new IEntityCallBack<IMMessage>() {
			@Override
			public void callback(Result r, IMMessage entity) throws Exception {
				if (r.isSucc()) {
					listMessage.add(entity);
					String url = picUrl;
					if (entity.isImg()) {
						url = "file://" + url;
					}
					entity.setContent(url);

					max = DateTimeUtil.getTime(entity.getAdddate());
					serviceDataAdapter.notifyDataSetChanged();
					listView.getRefreshableView().setSelection(listView.getBottom());
				} else {
					ToastUtil.show(mContext, r.getResultMessage());
				}
			}
		});
	}

	/**
	 * Builds a local-only message with id 0, matching the item-click check, type 1, the tips
	 * string and the current time. It never goes through setMinOrMax, so it does not move the
	 * query bounds.
	 */
	private void addWelcome() {
		IMMessage feedbackServer = new IMMessage();
		feedbackServer.setId(0);
		feedbackServer.setType(1);
		feedbackServer.setContent(getResources().getString(R.string.im_tips));
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
		feedbackServer.setAdddate(df.format(new Date()));
		listMessage.add(feedbackServer);
	}

	/**
	 * EventBus calls this on the main thread. Only IM-type notifications fetch messages newer than
	 * max, and the rest are ignored.
	 */
	public void onEventMainThread(NotifacationMessage msg) {
		if (msg != null && MsgContants.IM == msg.getMt()) {
			LogUtils.i("有新的聊天消息");
			loadNew();
		}
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering keeps the bus from delivering events to an activity that has been
        // destroyed.
        EventBus.getDefault().unregister(this);
    }
}
