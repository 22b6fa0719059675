/*
 * Shows a bottom sheet over the whole activity window where the user can take a photo, pick an
 * image or cancel, then hands the resulting image file to the host activity. show() adds the
 * fragment under a back-stack name that close() later pops. onClick launches the camera or the
 * picker. onActivityResult sends the returned Uri either to the system crop intent or to
 * GetImgAsyncTask, which copies, downsamples and JPEG-compresses it off the main thread. A crop
 * result is masked to a circle and saved as PNG, and the host gets the file only if it implements
 * GetImgInterface and the file is non-null.
 */
package com.cymetro.common.BaseActivity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cymetro.common.R;
import com.cymetro.common.util.MyAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

@SuppressLint("NewApi")
public class BaseGetImageFragment extends Fragment implements OnClickListener {
	/**
	 * show() pushes the transaction under this name, and close() pops it inclusively, which
	 * removes this fragment's entry.
	 */
	private static final String BACK_STACK_NAME = "GetImgFragment";

	/**
	 * Request codes that onActivityResult uses to tell camera, picker and crop results apart.
	 */
	private static final int CODE_CAMERA = 11;
	private static final int CODE_SELECT = 12;
	private static final int CODE_CROP = 13;

	private ProgressBar mProgressBar;
	private View container;

	/**
	 * Read from the arguments in onCreateView; when true, a camera or picker result goes to the
	 * crop intent instead of the async task.
	 */
	private boolean needCrop = false;// 是否需要裁切
	/**
	 * Set just before the camera is launched and read back when the CODE_CAMERA result arrives,
	 * because that Uri is rebuilt from this file rather than taken from the result intent.
	 */
	private File cameraImg;
	private File cropImg;

	/**
	 * Interface the host activity must implement to receive the final file; otherwise
	 * callbackActivity delivers nothing and the sheet stays open.
	 */
	public static interface GetImgInterface {
		public void onGetImg(File imgFile);
	}

	public static void show(Activity activity, boolean needCrop) {
		// Gives the decor view a known id so the fragment can be added to it and cover the whole
		// window, including any title area.
		activity.getWindow().getDecorView().setId(R.id.decor_view);
		Bundle bundle = new Bundle();
		bundle.putBoolean("needCrop", needCrop);
		activity.getFragmentManager()
				.beginTransaction()
				.setCustomAnimations(R.animator.from_the_bottom_up, R.animator.from_top_to_bottom, R.animator.from_the_bottom_up, R.animator.from_top_to_bottom)
				.add(R.id.decor_view, Fragment.instantiate(activity, BaseGetImageFragment.class.getName(), bundle)).addToBackStack(BACK_STACK_NAME).commit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_get_img, container, false);
		view.findViewById(R.id.camera_img).setOnClickListener(this);
		view.findViewById(R.id.select_img).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.root_view).setOnClickListener(this);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
		this.container = view.findViewById(R.id.container);

		if (getArguments() != null) {
			needCrop = getArguments().getBoolean("needCrop");
		}

		// 底部弹出
		ObjectAnimator.ofFloat(this.container, "translationY", new float[] { 200, 0 }).setDuration(500).start();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 向下隐藏
		ObjectAnimator.ofFloat(container, "translationY", new float[] { 0, container.getHeight() }).setDuration(500).start();

		// 按取消中断任务
		if (mGetImgAsyncTask != null && mGetImgAsyncTask.getStatus() == MyAsyncTask.Status.RUNNING) {
			// cancel(true) makes isCancelled() true, so the read loop in doInBackground stops at
			// its next buffer and returns null.
			mGetImgAsyncTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.camera_img) {
			// With the "temp" suffix the name looks like img/ABCDEFGHIJKLMNOP.temp.jpg in the
			// external cache, and the camera writes the full-size image there through
			// EXTRA_OUTPUT.
			cameraImg = newFile("temp");
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImg));
			startActivityForResult(intent, CODE_CAMERA);
		} else if (v.getId() == R.id.select_img) {
			Intent selectImgInent = new Intent(Intent.ACTION_PICK);
			selectImgInent.setType("image/*");
			startActivityForResult(selectImgInent, CODE_SELECT);
		} else if (v.getId() == R.id.root_view) {
			close();
		} else if (v.getId() == R.id.cancel) {
			close();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("Fragment:" + requestCode + ";" + resultCode + ";" + data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CODE_CAMERA:
			case CODE_SELECT:
				Uri imgUri = null;// 图片Uri路径
				// The camera result is taken from the file passed in EXTRA_OUTPUT, while the
				// picker returns the chosen image's Uri in data.
				if (requestCode == CODE_CAMERA) {
					imgUri = Uri.fromFile(cameraImg);
				} else if (requestCode == CODE_SELECT) {
					imgUri = data.getData();
				}

				if (needCrop) {
					cropImgUri(imgUri);
				} else {
					mGetImgAsyncTask = new GetImgAsyncTask();
					mGetImgAsyncTask.execute(imgUri);
				}
				break;
			case CODE_CROP:
				// The crop app has written to cropImg; roundImg overwrites that same file with a
				// circular PNG before it is handed on.
				callbackActivity(roundImg(cropImg));
				break;
			}
		}
	}

	private GetImgAsyncTask mGetImgAsyncTask;

	private class GetImgAsyncTask extends MyAsyncTask<Uri, Integer, File> {
		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected File doInBackground(Uri... params) {
			Uri imgUri = params[0];// 图片Uri路径
			// 把数据放入手机sd卡上
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				InputStream inputStream = null;
				try {

					File tempFile = newFile();
					// Continues only if the img directory exists or can be created; otherwise
					// execution falls through to return null.
					if (tempFile.getParentFile().exists() || tempFile.getParentFile().mkdirs()) {
						inputStream = getActivity().getContentResolver().openInputStream(imgUri);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						{
							byte[] buffer = new byte[1024];
							int len = -1;
							// The whole image is buffered 1 KB at a time so the bytes can be
							// decoded twice, and checking isCancelled on each chunk lets
							// onDestroyView stop the copy.
							while ((len = inputStream.read(buffer)) != -1) {
								if (isCancelled()) {
									System.out.println("已取消：" + baos.toByteArray().length);
									return null;
								}
								baos.write(buffer, 0, len);
							}
							byte[] data = baos.toByteArray();

							// 实现图片的压缩
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inJustDecodeBounds = true;// 默认为false,从BitMap中只读取图片的大小。
							Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
							// 缩小一下比例
							int outH = opts.outHeight, outW = opts.outWidth;
							// Downsampling factor from the larger side's ratio to 800: a 3200x2400
							// image gives max(4,3)=4 and decodes at 800x600. Images under 800 on
							// both sides give 0, which the decoder treats as no downsampling.
							opts.inSampleSize = Math.max(outH / 800, outW / 800);
							opts.inJustDecodeBounds = false; // 恢复
							bm = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
							System.out.println(outH + ";" + outW);
							System.out.println(bm.getHeight() + ";" + bm.getWidth());
							// Written as JPEG, lowering quality until it fits 50 KB where
							// possible.
							return bitmap2File(bm, tempFile, CompressFormat.JPEG);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached when external storage is not mounted or the directory cannot be made;
			// callbackActivity ignores a null result.
			return null;
		}

		@Override
		protected void onPostExecute(File result) {
			mProgressBar.setVisibility(View.GONE);
			// A null result hides the progress bar but leaves the sheet open.
			callbackActivity(result);
		}

		@Override
		protected void onCancelled(File result) {
			super.onCancelled(result);
			System.out.println("中断~~");
		}
	}

	private void callbackActivity(File result) {
		if (getActivity() instanceof GetImgInterface && result != null) {
			((GetImgInterface) getActivity()).onGetImg(result);
			close();
		}
	}

	/** 裁剪照片 **/
	private void cropImgUri(Uri imgUri) {
		cropImg = newFile();
		// Asks the system crop activity for a 1:1 crop and has it write the result to cropImg.
		Intent i = new Intent("com.android.camera.action.CROP");
		i.setDataAndType(imgUri, "image/*");
		i.putExtra("crop", "true");
		i.putExtra("aspectX", 1);
		i.putExtra("aspectY", 1);

		// Paths containing an http or https address skip the size probe, so no output size is set
		// for them.
		if (imgUri != null && imgUri.getPath().matches(".*https?://.*")) {
			// 网络地址不处理

		} else {
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				// With inJustDecodeBounds, only the image dimensions are read and no pixels are
				// decoded.
				InputStream boundsStream = getActivity().getContentResolver().openInputStream(imgUri);
				try {
					BitmapFactory.decodeStream(boundsStream, null, opt);
				} finally {
					if (boundsStream != null) {
						boundsStream.close();
					}
				}
				// Caps the crop output at 200x200 when either side is larger; smaller images keep
				// the size the user crops to.
				if (opt.outWidth > 200 || opt.outHeight > 200) {
					// 图片过大时限制输出尺寸
					i.putExtra("outputX", 200);
					i.putExtra("outputY", 200);
				}
			} catch (Exception e) {
				// 图片读取失败
				Toast.makeText(getActivity(), R.string.read_img_fail, Toast.LENGTH_SHORT).show();
				// An unreadable image shows a toast and ends here without launching the crop.
				return;
			}
		}

		i.putExtra("scale", true);
		// The crop activity writes to EXTRA_OUTPUT instead of returning the bitmap inside the
		// result intent.
		i.putExtra("return-data", false);
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropImg));
		i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(i, CODE_CROP);
	}

	/**
	 * Builds img/<16 random letters><.suffix...>.jpg under the external cache directory, and
	 * throws if that directory can neither be found nor created.
	 */
	private File newFile(String... suffix) {
		StringBuilder sb = new StringBuilder();
		for (String s : suffix) {
			sb.append('.').append(s);
		}
		File file = new File(getActivity().getExternalCacheDir(), "img" + File.separator + getRandom16() + sb.toString() + ".jpg");
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			throw new RuntimeException("new File failed");
		}
		return file;
	}

	private void close() {
		getFragmentManager().popBackStack(BACK_STACK_NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	private String getRandom16() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			// Each character is a random uppercase letter from A to Z.
			sb.append((char) randomRange('A', 'Z'));
		}
		return sb.toString();
	}

	/** 生成随机数 **/
	public static int randomRange(int min, int max) {
		// Bounds are inclusive: nextInt(max + 1 - min) yields 0..max-min, so ('A','Z') gives
		// 65..90.
		return new Random().nextInt(max + 1 - min) + min;

	}

	/**
	 * Keeps only the pixels inside a centred circle of radius (w + h) / 4, so a 200x200 crop gets
	 * radius 100. SRC_IN draws the bitmap only where the circle is opaque, and everything else
	 * stays transparent, which is why the result is saved as PNG.
	 */
	private File roundImg(File imgFile) {
		Bitmap bm = BitmapFactory.decodeFile(imgFile.toString());
		int w = bm.getWidth();
		int h = bm.getHeight();
		Bitmap out = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		Canvas canvas = new Canvas(out);

		final int color = 0xff434343;
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);

		// Clears the canvas to fully transparent so the area outside the circle has no colour.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(w / 2, h / 2, (w + h) / 4, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, 0, 0, paint);
		return bitmap2File(out, imgFile, CompressFormat.PNG);
	}

	/**
	 * Non-PNG formats are compressed in memory from quality 100 down in steps of 2 until the
	 * output is at most 50 KB. If it never fits, the loop ends at q=0 with the quality-2 output
	 * still in the buffer, and that is what gets written. Returns null on any I/O failure.
	 */
	private File bitmap2File(Bitmap bm, File outFile, CompressFormat format) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(outFile);
			int size = 50 * 1024;
			if (format != CompressFormat.PNG) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int q = 100;
				while (q > 0) {
					baos.reset();
					bm.compress(format, q, baos);
					if (baos.size() <= size) {
						break;
					}
					q -= 2;
				}
				System.out.println("q= " + q);
				fos.write(baos.toByteArray());
			} else {
				bm.compress(format, 100, fos);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return outFile;
	}
}
