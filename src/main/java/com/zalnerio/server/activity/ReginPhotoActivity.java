/*
 * Collects the photo set for a driver sign-up and posts it, with the answers saved by the previous
 * page, as one multipart form. Six document slots (portrait, ID front and back, driving license,
 * vehicle license, plate) open the RxGalleryFinal camera, with state marking the slot. That result
 * comes back under request code 19001, and its path lands in mImage1 to mImage6. Four other slots
 * (car, person with car, two insurance photos) show a camera-or-gallery popup, launch with their
 * own request code, and have the picture re-saved as a PNG under /sdcard/Image by getImg. Submit
 * runs btnTiJiao, which requires all six mImage paths before initTransDriverImfor uploads them,
 * and status plus the button's clickability block a second upload until the server answers.
 */
package com.zalnerio.server.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.finalteam.rxgalleryfinal.RxGalleryFinalApi;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;
import cn.finalteam.rxgalleryfinal.utils.Logger;

import com.bumptech.glide.Glide;
import com.zalnerio.server.R;
import com.zalnerio.server.base.CheckPermissionsActivity;
import com.zalnerio.server.entitys.RegiYZMCG;
import com.zalnerio.server.interfaces.Constant;
import com.zalnerio.server.otherviews.SelectPicPopupWindow;
import com.zalnerio.server.utils.GetLastZF;
import com.zalnerio.server.utils.GetPhotoImgPath;
import com.zalnerio.server.utils.ImgDealUtils;
import com.zalnerio.server.utils.LProgressDialog;
import com.zalnerio.server.utils.PopInfo;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import okhttp3.Call;

public class ReginPhotoActivity extends CheckPermissionsActivity implements
		OnClickListener {
	private ImageView imQiang;
	private ImageView imBao;

	/**
	 * Its clickability is switched off by a repeated submit tap and switched back on in both
	 * upload callbacks.
	 */
	Button mBtnTiJiao;
	private String mGetName;
	private String mGetIDNumber;
	private String mGetCarBrand;
	private String mGetCarNumber;
	private String mGetCarCorlor;
	private String mGetJiaShiZheng;
	private String mGetXingShiZheng;
	private static final String TAG = "wwww";
	private ImageView mIDImg1;
	private ImageView mIDImg2;
	private ImageView imRenCar;
	private ImageView mCarpositive;
	private ImageView mPaizpositive;
	private ImageView mJiashizpositive;
	private ImageView mXingshizpositove;
	private ImageView mPortrait;
	private String mPass;
	private String mPhone;
	private Bitmap photo;
	/* 图片文件名字 */
	private static final String PORTRAITCODE2NAME = "PORTRAITCODE2NAME";
	/**
	 * Each stem becomes /sdcard/Image/<stem>.png, both in the File objects built by initView and
	 * in the file getImg writes, so the two paths always agree.
	 */
	private static final String JIASHIZPOSITIONCODE2NAME = "JIASHIZPOSITIONCODE2NAME";
	private static final String XINGSHIZPOSITIONCODE2NAME = "XINGSHIZPOSITIONCODE2NAME";
	private static final String PAIZPOSITIONCODE2NAME = "PAIZPOSITIONCODE2NAME";
	private static final String CARPOSITIONCODE2NAME = "CARPOSITIONCODE2NAME";
	private static final String IDIMG1POSITIONCODE1NAME = "IDIMG1POSITIONCODE1NAME";
	private static final String IDIMG2POSITIONCODE2NAME = "IDIMG2POSITIONCODE2NAME";
	private static final String IDSRENCARICON = "IDSRENCARICON";
	private static final String BAOXIANPHOTO = "BAOXIANPHOTO";
	private static final String IDQIANGXIANPHOTO = "IDQIANGXIANPHOTO";
	/* 请求识别码 */
	private static final int PORTRAITCODE = 1;
	/**
	 * These values serve twice: as the request code passed to startActivityForResult and as the
	 * argument to getFileName, so code 9 launches the camera into 9.jpg and comes back as
	 * requestCode 9.
	 */
	private static final int JIASHIZPOSITIONCODE = 2;
	private static final int XINGSHIZPOSITIONCODE = 3;
	private static final int PAIZPOSITIONCODE = 4;
	private static final int CARPOSITIONCODE = 5;
	private static final int IDIMG1POSITIONCODE = 6;
	private static final int IDIMG2POSITIONCODE = 7;
	private static final int IDRENCAR = 8;
	private static final int IDBAO = 9;
	private static final int IDQIANG = 10;
	private String mJIASHIZPName;
	private String mXINGSHIZName;
	private String mPAIZPName;
	private String mCARPOTName;
	private String mIDIMG1PName;
	private String mIDIMG2PName;
	/* 保存到sd卡 */
	private File mFile;
	/**
	 * Full path of the PNG most recently written by getImg; it is overwritten on every call.
	 */
	private String mFileNamePath;
	/* 图片名称 */
	private String mPhotoName;
	/* 上传的图片文件 */
	private File pORTRAITFile;
	private File jIASHIZPFile;
	private File xINGSHIZPFile;
	private File pAIZPFile;
	private File cARPOTFile;
	private File iDIMG1PFile;
	private File iDIMG2PFile;
	private File iDIMGRRENCARFILES;
	private File iDBaoFiles;
	private File iDQiangFiles;
	private String mPortraitName;
	private String mRenCAR;
	private String MBao;
	private String MQiang;
	/**
	 * 0 while no upload is running and 1 from a submit tap until validation fails or the server
	 * callback resets it.
	 */
	int status = 0;
	PopInfo popInfo;
	ImageView animation_ivLogin;
	/**
	 * Request code picked by the last tap on one of the four popup slots; itemsOnClick reads it
	 * after the popup closes, so it must be set before btnPortrat.
	 */
	int takePhoto;
	/** 图片类型 1头像，2身份证正面，3身份证反面，4驾驶证，5行驶证，6牌照 */
	private int state = 1;

	File tempFile;

	/**
	 * The intent extras phone, mPass and choosewho are sent later as the phone, password and
	 * routes form fields; yao is kept in mYaoText.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruitment_driver2);
		phone = getIntent().getStringExtra("phone");
		mPass = getIntent().getStringExtra("mPass");
		mYaoText = getIntent().getStringExtra("yao");
		mChooseWhol = getIntent().getStringExtra("choosewho");
		Log.e("tag", "照片页面" + phone);
		initView();
	}

	/**
	 * Receives the outcome of a permission request and only reports it as a toast; nothing is
	 * retried here.
	 */
	@Override
	public void requestPermissionResult(boolean allowPermission) {
		if (allowPermission) {
			showToast("权限申请成功");
		} else {
			showToast("请前往设置中心打开相机，相册权限");
		}
	}

	/**
	 * Builds a File and a name for each of the ten stems, reads the first registration page's
	 * answers from the RecruitmentDriver1 preferences, and wires every slot and the submit button
	 * to onClick.
	 */
	private void initView() {
		pORTRAITFile = new File("/sdcard/Image/" + PORTRAITCODE2NAME + ".png");
		mPortraitName = GetLastZF.getLatZF("/sdcard/Image/"
				+ PORTRAITCODE2NAME + ".png", "/");
		jIASHIZPFile = new File("/sdcard/Image/"
				+ JIASHIZPOSITIONCODE2NAME + ".png");
		mJIASHIZPName = GetLastZF.getLatZF("/sdcard/Image/"
				+ JIASHIZPOSITIONCODE2NAME + ".png", "/");

		xINGSHIZPFile = new File("/sdcard/Image/"
				+ XINGSHIZPOSITIONCODE2NAME + ".png");
		mXINGSHIZName = GetLastZF.getLatZF("/sdcard/Image/"
				+ XINGSHIZPOSITIONCODE2NAME + ".png", "/");
		pAIZPFile = new File("/sdcard/Image/" + PAIZPOSITIONCODE2NAME
				+ ".png");
		mPAIZPName = GetLastZF.getLatZF("/sdcard/Image/"
				+ PAIZPOSITIONCODE2NAME + ".png", "/");
		cARPOTFile = new File("/sdcard/Image/" + CARPOSITIONCODE2NAME
				+ ".png");
		mCARPOTName = GetLastZF.getLatZF("/sdcard/Image/"
				+ CARPOSITIONCODE2NAME + ".png", "/");
		iDIMG1PFile = new File("/sdcard/Image/"
				+ IDIMG1POSITIONCODE1NAME + ".png");
		mIDIMG1PName = GetLastZF.getLatZF("/sdcard/Image/"
				+ IDIMG1POSITIONCODE1NAME + ".png", "/");
		iDIMG2PFile = new File("/sdcard/Image/"
				+ IDIMG2POSITIONCODE2NAME + ".png");
		mIDIMG2PName = GetLastZF.getLatZF("/sdcard/Image/"
				+ IDIMG2POSITIONCODE2NAME + ".png", "/");
		iDIMGRRENCARFILES = new File("/sdcard/Image/" + IDSRENCARICON
				+ ".png");
		mRenCAR = GetLastZF.getLatZF("/sdcard/Image/" + IDSRENCARICON
				+ ".png", "/");
		iDBaoFiles = new File("/sdcard/Image/" + BAOXIANPHOTO + ".png");
		MBao = GetLastZF.getLatZF("/sdcard/Image/" + BAOXIANPHOTO + ".png",
				"/");
		iDQiangFiles = new File("/sdcard/Image/" + IDQIANGXIANPHOTO
				+ ".png");
		MQiang = GetLastZF.getLatZF("/sdcard/Image/" + IDQIANGXIANPHOTO
				+ ".png", "/");
		animation_ivLogin = (ImageView) findViewById(R.id.animation_ivLogin);
		LinearLayout liRenCar = (LinearLayout) findViewById(R.id.liRenCar);
		LinearLayout liSF = (LinearLayout) findViewById(R.id.liSF);
		LinearLayout liSZ = (LinearLayout) findViewById(R.id.liSZ);
		LinearLayout liZhengChe = (LinearLayout) findViewById(R.id.liZhengChe);
		LinearLayout liZhengPai = (LinearLayout) findViewById(R.id.liZhengPai);
		LinearLayout liXingShi = (LinearLayout) findViewById(R.id.liXingShi);
		LinearLayout liJiaShi = (LinearLayout) findViewById(R.id.liJiaShi);
		LinearLayout liPhotoHeader = (LinearLayout) findViewById(R.id.liPhotoHeader);
		// 初始化第一页保存信息
		SharedPreferences sp = getSharedPreferences("RecruitmentDriver1",
				Context.MODE_PRIVATE);
		// 姓名
		mGetName = sp.getString("getName", "").trim();
		// 身份证号
		mGetIDNumber = sp.getString("getIDNumber", "").trim();
		// 车辆品牌
		mGetCarBrand = sp.getString("getCarBrand", "").trim();
		// 车牌号
		mGetCarNumber = sp.getString("getCarNumber", "").trim();
		// 车身颜色
		mGetCarCorlor = sp.getString("getCarCorlor", "").trim();
		// 驾驶证号
		mGetJiaShiZheng = sp.getString("getJiaShiZheng", "").trim();
		// 行驶证号
		mGetXingShiZheng = sp.getString("getXingShiZheng", "").trim();

		// The ten views wired below cover the four popup slots (two by their image, two by their
		// row), the six camera rows and the submit button.
		imQiang = (ImageView) findViewById(R.id.imQiangXian);
		imBao = (ImageView) findViewById(R.id.imBaoXian);
		imRenCar = (ImageView) findViewById(R.id.imRenCar);
		mPortrait = (ImageView) findViewById(R.id.portrait);
		mJiashizpositive = (ImageView) findViewById(R.id.jiashizpositive);
		mXingshizpositove = (ImageView) findViewById(R.id.xingshizpositove);
		mPaizpositive = (ImageView) findViewById(R.id.paizpositive);
		mCarpositive = (ImageView) findViewById(R.id.carpositive);
		mIDImg1 = (ImageView) findViewById(R.id.IDImg1);
		mIDImg2 = (ImageView) findViewById(R.id.IDImg2);
		mBtnTiJiao = (Button) findViewById(R.id.btnTiJiao);
		imQiang.setOnClickListener(this);
		imBao.setOnClickListener(this);
		liRenCar.setOnClickListener(this);
		liSF.setOnClickListener(this);
		liSZ.setOnClickListener(this);
		liZhengChe.setOnClickListener(this);
		liZhengPai.setOnClickListener(this);
		liXingShi.setOnClickListener(this);
		liJiaShi.setOnClickListener(this);
		liPhotoHeader.setOnClickListener(this);
		mBtnTiJiao.setOnClickListener(this);
		// Read from the Login preferences with an empty default; the upload itself sends phone
		// from the intent instead.
		mPhone = getSharedPreferences("Login", MODE_PRIVATE).getString(
				"mPhone", "");
		// Registers a listener on the shared RxGalleryListener instance: a crop result is shown as
		// a toast, and isActivityFinish answers false.
		RxGalleryListener.getInstance().setRadioImageCheckedListener(
				new IRadioImageCheckedListener() {
					@Override
					public void cropAfter(Object t) {
						Toast.makeText(getBaseContext(), t.toString(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public boolean isActivityFinish() {
						return false;
					}
				});
	}

	private void deletaPhoto(Uri mImageUri, String path) {
		if (!TextUtils.isEmpty(path)) {
			ContentResolver localContentResolver = getContentResolver();
			String where = "_data='" + path + "'";
			localContentResolver.delete(mImageUri, where, null);
			Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			localIntent.setData(uri);
			sendBroadcast(localIntent);
		}
	}

	/** 点击选择或提交照片 */
	@Override
	public void onClick(View v) {
		// 头像
		switch (v.getId()) {
		// The six document slots all go through openZKCamera, whose result carries the fixed code
		// 19001 rather than the slot. That is why state must be set before the camera opens, since
		// onActivityResult uses it to pick the target field.
		case R.id.liPhotoHeader:
			state = 1;
			RxGalleryFinalApi.openZKCamera(this);
			break;
		case R.id.liSZ:
			// 身份证正面
			state = 2;
			RxGalleryFinalApi.openZKCamera(this);
			break;
		case R.id.liSF:
			// 身份证反面
			state = 3;
			RxGalleryFinalApi.openZKCamera(this);
			break;
		case R.id.liJiaShi:
			state = 4;
			RxGalleryFinalApi.openZKCamera(this);
			break;
		case R.id.liXingShi:
			state = 5;
			RxGalleryFinalApi.openZKCamera(this);
			break;
		case R.id.liZhengPai:
			state = 6;
			RxGalleryFinalApi.openZKCamera(this);
			break;
		// These four slots pick a source through the popup instead, so the slot travels as the
		// request code stored in takePhoto.
		case R.id.liZhengChe:
			// 车辆
			takePhoto = CARPOSITIONCODE;
			btnPortrat();
			break;
		case R.id.liRenCar:
			// 人车合影
			takePhoto = IDRENCAR;
			btnPortrat();
			break;
		case R.id.imQiangXian:
			// 交强险
			takePhoto = IDQIANG;
			btnPortrat();
			break;
		case R.id.imBaoXian:
			// 保险
			takePhoto = IDBAO;
			btnPortrat();
			break;
		case R.id.btnTiJiao:
			// 提交按钮
			if (status == 0) {
				// Setting status before validation means a second tap hits the else branch even
				// while btnTiJiao is still running; every failure path puts it back to 0.
				status = 1;
				btnTiJiao();
			} else {
				// A tap while status is 1 starts no second upload. The button is made unclickable
				// until the answer comes, and a warning popup is shown instead.
				mBtnTiJiao.setClickable(false);
				popInfo = new PopInfo(ReginPhotoActivity.this,
						findViewById(R.id.li_photo), "正在上传，请勿重复点击!",
						onShowClick);
			}
			break;
		default:
			break;
		}
	}

	SelectPicPopupWindow menuWindow;

	/**
	 * Shows the camera-or-gallery popup at the bottom centre of the li_photo view; its buttons are
	 * handled by itemsOnClick.
	 */
	public void btnPortrat() {
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		menuWindow.showAtLocation((View) findViewById(R.id.li_photo), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/* 文件路径 */
	private String mImage1;
	/**
	 * Paths of the six document photos, indexed as in the state comment (1 portrait, 2 ID front, 3
	 * ID back, 4 driving license, 5 vehicle license, 6 plate); each stays null until its 19001
	 * result arrives.
	 */
	private String mImage2;
	private String mImage3;
	private String mImage4;
	private String mImage5;
	private String mImage6;
	/**
	 * Closes the message popup when its OK button (teOk) is tapped; popInfo is always assigned
	 * just before such a popup is created.
	 */
	private View.OnClickListener onShowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.teOk:
				popInfo.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The chooser is dismissed before either activity is launched, so it is not left on
			// screen behind the camera or gallery.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.buttonCamera:
				requestPermission();
				choseHeadImageFromCameraCapture(takePhoto);

				break;
			case R.id.buttonLocal:
				requestPermission();
				choseHeadImageFromGallery(takePhoto);

				break;
			default:
				break;
			}
		}
	};

	/**
	 * The permission list handed to mayRequestPermission holds just the camera permission.
	 */
	protected String[] needContactsPermissions = new String[] {
			Manifest.permission.CAMERA,
	};

	private void requestPermission() {
		if (!mayRequestPermission(needContactsPermissions)) {
			return;
		}
	}

	// 启动手机相机拍摄照片
	private void choseHeadImageFromCameraCapture(int resultCode) {
		// The parameter is used as the request code, so the same number later selects the slot in
		// onActivityResult.
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// The output file is set only when external storage is mounted; code 5, for example,
			// gives <external storage>/5.jpg.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(Environment
							.getExternalStorageDirectory(),
							getFileName(resultCode))));
		}

		startActivityForResult(intentFromCapture, resultCode);
	}

	/**
	 * Maps 1 to "1.jpg" up to 10 to "10.jpg"; any other code yields an empty string.
	 */
	public String getFileName(int resultCode) {
		String name = "";
		if (resultCode == 1) {
			name = "1.jpg";
		} else if (resultCode == 2) {
			name = "2.jpg";
		} else if (resultCode == 3) {
			name = "3.jpg";
		} else if (resultCode == 4) {
			name = "4.jpg";
		} else if (resultCode == 5) {
			name = "5.jpg";
		} else if (resultCode == 6) {
			name = "6.jpg";
		} else if (resultCode == 7) {
			name = "7.jpg";
		} else if (resultCode == 8) {
			name = "8.jpg";
		} else if (resultCode == 9) {
			name = "9.jpg";
		} else if (resultCode == 10) {
			name = "10.jpg";
		}

		return name;
	}

	/*
	 * 从相册获取
	 */
	private void choseHeadImageFromGallery(int resultCode) {
		// ACTION_PICK on the external image collection; the chosen image comes back as a uri in
		// the result intent.
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, null);
		intentFromGallery.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intentFromGallery, resultCode);
	}

	/*
	 * 提交
	 */
	public void btnTiJiao() {
		// Runs on the main thread from onClick and either resets status with a toast or starts the
		// upload.
		Log.e(TAG, "myphoto" + pORTRAITFile + "");
		Log.e(TAG, "myphoto" + pORTRAITFile.toString().trim());
		// Checks in the order portrait, driving license, vehicle license, ID front, ID back,
		// plate; only the first missing photo is reported, for example a missing ID back with
		// everything else set shows the ID back message.
		if (TextUtils.isEmpty(mImage1)) {
			status = 0;
			showToast("本人头像为空,请重新上传!");
		} else if (TextUtils.isEmpty(mImage4)) {
			status = 0;
			showToast("驾驶证正面照为空,请重新上传!");
		} else if (TextUtils.isEmpty(mImage5)) {
			status = 0;
			showToast("行驶证正面照为空,请重新上传!");
		} else if (TextUtils.isEmpty(mImage2)) {
			status = 0;
			showToast("身份证正面照为空,请重新上传!");
		} else if (TextUtils.isEmpty(mImage3)) {
			status = 0;
			showToast("身份证反面照为空,请重新上传!");
		} else if (TextUtils.isEmpty(mImage6)) {
			status = 0;
			showToast("牌照正面照为空,请重新上传!");
		} else {
			initTransDriverImfor();
		}

	}

	// 选择司机类型
	private String mChooseWhol;
	// 邀请码
	private String mYaoText;
	private String phone;

	/**
	 * Shows a progress dialog, then posts everything in one multipart request whose callbacks
	 * dismiss it and restore status and the submit button.
	 */
	protected void initTransDriverImfor() {
		LProgressDialog.show(ReginPhotoActivity.this, "正在上传图片,请耐心等待");

		// Text fields come from the intent extras and the first page's preferences; the six files
		// are the mImage paths, so each must be non-null, which btnTiJiao has checked.
		OkHttpUtils.post().addParams("phone", phone).addParams("password", mPass)
				.addParams("routes", mChooseWhol).addParams("username", mGetName)
				.addParams("card", mGetIDNumber).addParams("brand", mGetCarBrand)
				.addParams("carnum", mGetCarNumber).addParams("carcolor", mGetCarCorlor)
				.addParams("drivingn", mGetJiaShiZheng).addParams("licensen", mGetXingShiZheng)
				.addFile("myphoto", mImage1.substring(mImage1.lastIndexOf("/") + 1), new File(mImage1))
				.addFile("driving", mImage4.substring(mImage4.lastIndexOf("/") + 1), new File(mImage4))
				.addFile("license", mImage5.substring(mImage5.lastIndexOf("/") + 1), new File(mImage5))
				.addFile("number",  mImage6.substring(mImage6.lastIndexOf("/") + 1), new File(mImage6))
				.addFile("cardn",   mImage2.substring(mImage2.lastIndexOf("/") + 1), new File(mImage2))
				.addFile("cardy",   mImage3.substring(mImage3.lastIndexOf("/") + 1), new File(mImage3))
				.url(Constant.DRAIVERREGIN).build()
				.execute(new StringCallback() {
					@Override
					public void onError(Call call, Exception e, int id) {
						// Network or HTTP failures end here: the dialog is closed, status returns
						// to 0 and the button is clickable again, so the user can retry.
						showToast("连接不上服务器或信息填写不全!");
						Log.e("tag","注册失败"+ e);
						LProgressDialog.dismiss();
						status = 0;
						mBtnTiJiao.setClickable(true);
					}

					@Override
					public void onResponse(String response, int id) {
						// Any non-null body closes the dialog and re-enables the button before the
						// code is checked.
						if (response != null) {
							LProgressDialog.dismiss();
							mBtnTiJiao.setClickable(true);
							Log.e("tag", "司机注册=" + response);
							Gson gson = new Gson();
							// The body is parsed as RegiYZMCG and its code trimmed before
							// comparison, so " 200 " still counts as success.
							RegiYZMCG regiYZMCG = gson.fromJson(response, RegiYZMCG.class);
							String code = regiYZMCG.getCode().trim();
							// On success the screen opens LoginActivity and finishes itself, so
							// back navigation does not return to the photo form.
							if (code.equals("200")) {
								status = 0;
								refreshUi(false, animation_ivLogin);
								showToast("注册成功!");
								startActivity(new Intent(ReginPhotoActivity.this, LoginActivity.class));
								finish();
							} else if (code.equals("201")) {
								popInfo = new PopInfo(ReginPhotoActivity.this, findViewById(R.id.li_photo),
										"非法请求!", onShowClick);
								status = 0;
								refreshUi(false, animation_ivLogin);
							} else if (code.equals("204")) {
								popInfo = new PopInfo(ReginPhotoActivity.this, findViewById(R.id.li_photo),
										"图片上传失败!", onShowClick);
								status = 0;
								refreshUi(false, animation_ivLogin);
							} else if (code.equals("205")) {
								popInfo = new PopInfo(ReginPhotoActivity.this, findViewById(R.id.li_photo),
										"资料上传失败!", onShowClick);
								status = 0;
								refreshUi(false, animation_ivLogin);
							} else if (code.equals("206")) {
								popInfo = new PopInfo(ReginPhotoActivity.this, findViewById(R.id.li_photo),
										"账号已存在，请登录", onShowClick);
								status = 0;
								refreshUi(false, animation_ivLogin);
							} else if (code.equals("209")) {
								popInfo = new PopInfo(ReginPhotoActivity.this, findViewById(R.id.li_photo),
										"注册失败", onShowClick);
								status = 0;
								refreshUi(false, animation_ivLogin);
							} else if (code.equals("345")) {
								popInfo = new PopInfo(ReginPhotoActivity.this, findViewById(R.id.li_photo),
										"已提交申请，请不要重复提交!", onShowClick);
								status = 0;
								refreshUi(false, animation_ivLogin);
							}

						}
					}

				});
	}

	/**
	 * 检查sd卡是否可用
	 * 
	 * @return true
	 */
	public static boolean hasSdcard() {
		// True only when the state is exactly MEDIA_MOUNTED; a read-only or missing card gives
		// false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Resizes the picture at MPath with ImgDealUtils using 800 and 480 as targets, ensures
	 * /sdcard/Image exists, and writes the bitmap there as PNG. For example, photoName
	 * BAOXIANPHOTO gives /sdcard/Image/BAOXIANPHOTO.png.
	 */
	private Bitmap getImg(String MPath, String photoName) {
		Log.e("mSelectPath", "mSelectPath=" + MPath);
		photo = ImgDealUtils.reSizeBitmap(MPath, 800.0F, 480.0F);
		mFile = new File("/sdcard/Image/");
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
		mFileNamePath = "/sdcard/Image/" + photoName + ".png";
		mPhotoName = GetLastZF.getLatZF(mFileNamePath, "/");

		try {
			FileOutputStream fos = new FileOutputStream(mFileNamePath);
			if (null != photo) {
				// PNG is lossless, so Android ignores the quality value of 100 for this format.
				photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
			
				return photo;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Null comes back when resizing gave no bitmap or the output file could not be opened;
		// setImageBitmap(null) then clears the slot's image.
		return null;
	}

	// 拍照返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 单选图片返回
		if (requestCode == 19001 && resultCode == RESULT_OK) {
			Log.i("------------", "拍照OK，图片路径:"
					+ RxGalleryFinalApi.fileImagePath.getPath());
			// Each state from 1 to 6 fills one mImage field and loads that file into its preview
			// with Glide; any other state keeps the path nowhere.
			switch (state) {
			case 1:
				mImage1 = RxGalleryFinalApi.fileImagePath.getPath();
				Glide.with(this).load(mImage1).into(mPortrait);
				break;
			case 2:
				mImage2 = RxGalleryFinalApi.fileImagePath.getPath();
				Glide.with(this).load(mImage2).into(mIDImg1);
				break;
			case 3:
				mImage3 = RxGalleryFinalApi.fileImagePath.getPath();
				Glide.with(this).load(mImage3).into(mIDImg2);
				break;
			case 4:
				mImage4 = RxGalleryFinalApi.fileImagePath.getPath();
				Glide.with(this).load(mImage4).into(mJiashizpositive);
				break;
			case 5:
				mImage5 = RxGalleryFinalApi.fileImagePath.getPath();
				Glide.with(this).load(mImage5).into(mXingshizpositove);
				break;
			case 6:
				mImage6 = RxGalleryFinalApi.fileImagePath.getPath();
				Glide.with(this).load(mImage6).into(mPaizpositive);
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_OK) {
			// 车辆、人车合影、保险、交强险: the camera writes getFileName(requestCode), the gallery
			// answers the picked uri. getImg saves the photo under its slot's name and shows it.
			String path = data != null && data.getData() != null ? GetPhotoImgPath.getPath(data, this, this)
					: new File(Environment.getExternalStorageDirectory(), getFileName(requestCode)).getPath();
			// Request codes outside the four popup slots fall through to default and are ignored.
			switch (requestCode) {
			case CARPOSITIONCODE:
				mCarpositive.setImageBitmap(getImg(path, CARPOSITIONCODE2NAME));
				break;
			case IDRENCAR:
				imRenCar.setImageBitmap(getImg(path, IDSRENCARICON));
				break;
			case IDBAO:
				imBao.setImageBitmap(getImg(path, BAOXIANPHOTO));
				break;
			case IDQIANG:
				imQiang.setImageBitmap(getImg(path, IDQIANGXIANPHOTO));
				break;
			default:
				break;
			}
		} else {
			// Reached for any result that is not RESULT_OK, including a cancelled 19001 camera, so
			// no path or preview changes.
			Logger.i("失敗");
		}
	}

}
