/*
 * Sends file, social, account and per-user log requests and routes each reply to a DataListener
 * hosted by a Fragment or a Context. Each request method packs its arguments, sets a type on the
 * shared progress dialog, and gives the handler, a request code and the arguments to a new
 * ThreadUtils. Most methods store the request code itself as the type, so the handler closes the
 * dialog when the matching reply arrives. The file transfer, icon, setting, log detail and phone
 * update methods store 65584 instead, which lets replies through without dismissing anything while
 * that type stays set. Accepted replies are copied into a fresh Message and passed to resultBack.
 */
package com.cymetro.wankasportwristlet.httphessian;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.cymetro.common.View.LoadNetDataProgressDialog;
import com.cymetro.wankasportwristlet.bluetooth.DataListener;

public class Http_FileUtils {
	private final static String Tag = Http_FileUtils.class.getSimpleName();
	DataListener dataListener;
	LoadNetDataProgressDialog dialog;

	public Http_FileUtils(DataListener dataListener) {
		this.dataListener = dataListener;
		// A Fragment is not a Context, so its host Activity backs the dialog. Any other listener
		// must be a Context or the cast throws ClassCastException.
		if (dataListener instanceof Fragment)// 判断dataListener的实例是Fragment还是Activity
			dialog = new LoadNetDataProgressDialog(((Fragment) dataListener).getActivity());
		else
			dialog = new LoadNetDataProgressDialog((Context) dataListener);
		// The Handler binds to the Looper of the thread running this constructor, so that thread
		// needs one.
		createHandler();
	}

	/**
	 * Leaves dialog, handler and listener null, so any request method then throws
	 * NullPointerException at dialog.setType.
	 */
	public Http_FileUtils() {
		super();
	}

	Handler handler;

	private void createHandler() {
		handler = new Handler() {
			// The dialog's type is whatever the last request stored, shared by every request in
			// flight. A 65576 message, or any reply while the type is 65584, skips the checks and
			// never dismisses the dialog. Otherwise a reply whose code differs from the type, or
			// that arrives after the dialog closed, is logged and dropped. Example: getPraise
			// stores 131080, so its reply closes the showing dialog and is forwarded. If getIcon
			// then stored 65584 first, that same reply passes without dismissing.
			@Override
			public void handleMessage(android.os.Message msg) {
				// 处理消息
				// 只有当匹配到加载框类型才取消对话框
                if(msg.what==65576||dialog.getType()==65584)
                {

                }else
                if(msg.what != dialog.getType()){
                    Log.d("cymetro_rd62", "不是正在加载的类型" + dialog.getType());
                    return;
                }
                else if(!dialog.isShowing())
                {
                    Log.d("cymetro_rd62", "对话框没有显示");
                    return;
                }
                else {
                    dialog.dismiss();
                }
				// Codes with no case end here, so the listener never sees them.
				switch (msg.what) {
				// 65576 and 65577 only show or hide the dialog, and no listener call follows.
				case 65576:
                    if(dialog!=null)
                        dialog.show();
					break;
				case 65577:
                    if(dialog!=null)
                        dialog.dismiss();
					break;
                case 131072: {
                    Message message2 = new Message();
                    message2.what = msg.what;
                    dataListener.resultBack(message2);
                    break;
                }
                // A null result is still forwarded after a console message, so the listener must
                // cope with obj being null.
                case 131073: {
					Message message2 = new Message();
                    message2.what = msg.what;
                    if (msg.obj != null) {
                        message2.obj = msg.obj;
                    } else {
                        System.out.println("下载文件失败");
                        message2.obj = null;
                    }
                    dataListener.resultBack(message2);
					break;
                }
                case 131074: {
					Message message2 = new Message();
                    message2.what = msg.what;
                    message2.obj = msg.obj;
                    dataListener.resultBack(message2);
					break;
                }
                case 131076: {
					Message message2 = new Message();
                    message2.what = msg.what;
                    if (msg.obj != null) {
                        message2.obj = msg.obj;
                    } else {
                        System.out.println("下载文件失败");
                        message2.obj = null;
                    }
                    dataListener.resultBack(message2);
					break;
                }
                case 131079: {
					Message message2 = new Message();
					message2.what = msg.what;
					message2.obj = msg.obj;
					dataListener.resultBack(message2);
					break;
                }
                // From here on, both branches leave obj equal to msg.obj, null included.
                case 131080: {
                    Message message2 = new Message();
                    message2.what = msg.what;
                    if (msg.obj != null) {
                        message2.obj = msg.obj;
                    } else {
                        message2.obj = null;
                    }
                    dataListener.resultBack(message2);
                    break;
                }
				case 131081: {
					Message message2 = new Message();
					message2.what = msg.what;
					if (msg.obj != null) {
						message2.obj = msg.obj;
					} else {
						message2.obj = null;
					}
					dataListener.resultBack(message2);
					break;
				}
				// 忘记密码
                case 131088: {
					Message message2 = new Message();
					message2.what = msg.what;
					if (msg.obj != null) {
						message2.obj = msg.obj;
					} else {
						message2.obj = null;
					}
					dataListener.resultBack(message2);
					break;
                }
                case 131089: {
					Message message2 = new Message();
					message2.what = msg.what;
					if (msg.obj != null) {
						message2.obj = msg.obj;
					} else {
						message2.obj = null;
					}
					dataListener.resultBack(message2);
					break;
                }
                // 131090 answers downloadBigFile and getFile, and 131091 answers
                // uploadSingleBigFile. Both forward the result object unchanged.
                case 131090:
                case 131091: {
					Message message2 = new Message();
					message2.what = msg.what;
					message2.obj = msg.obj;
					dataListener.resultBack(message2);
					break;
                }
                case 131092: {
					Message message2 = new Message();
					message2.what = msg.what;
					message2.obj = msg.obj;
					dataListener.resultBack(message2);
					break;
                }
                case 131093: {
					Message message2 = new Message();
					message2.what = msg.what;
					message2.obj = msg.obj;
					dataListener.resultBack(message2);
					break;
                }
                case 131094: {
					Message message2 = new Message();
					message2.what = msg.what;
					message2.obj = msg.obj;
					dataListener.resultBack(message2);
					break;
                }
                case 131095: {
					Message message2 = new Message();
					message2.what = msg.what;
					message2.obj = msg.obj;
					dataListener.resultBack(message2);
					break;
                }
                case 131096: {
					Message message2 = new Message();
					message2.what = msg.what;
					message2.obj = msg.obj;
					dataListener.resultBack(message2);
					break;
                }
				case 131104:
				case 131105: {
                    Message message2 = new Message();
                    message2.what = msg.what;
                    message2.obj = msg.obj;
                    // Only 131104, 131105 and 131107 to 131110 check for a null listener; every
                    // other case calls it directly.
                    if(dataListener!=null)
                        dataListener.resultBack(message2);
                    break;
                }
                case 131106: {
                    Message message2 = new Message();
                    message2.what = msg.what;
                    message2.obj = msg.obj;
                    dataListener.resultBack(message2);
                    break;
                }
                case 131107: {
					Message message2 = new Message();
					message2.what = msg.what;
					message2.obj = msg.obj;
                    if(dataListener!=null)
                    dataListener.resultBack(message2);
					break;
                }
                case 131108: {
					Message message2 = new Message();
					message2.what = msg.what;
					message2.obj = msg.obj;
                    if(dataListener!=null)
					dataListener.resultBack(message2);
					break;
                }
                case 131109: {
					Message message2 = new Message();
					message2.what = msg.what;
					message2.obj = msg.obj;
                    if(dataListener!=null)
					dataListener.resultBack(message2);
					break;
                }
                case 131110: {
					Message message2 = new Message();
					message2.what = msg.what;
					message2.obj = msg.obj;
                    if(dataListener!=null)
					dataListener.resultBack(message2);
					break;
                }
				default:
					break;
				}

			};
		};
	}

	/**
	 * 下载文件
	 *
	 * @param fileName
	 */
	public void getFile(String fileName) {
		// With type 65584 the gate passes every reply without dismissing the dialog.
		dialog.setType(65584);
		// Delegates with type 0 and an empty range string. downloadBigFile stores the same 65584
		// again and the reply comes back as 131090.
		downloadBigFile(fileName, 0, "");
	}
	/**
	 * 获取图标
	 *
	 * @param fileName
	 */
	public void getIcon(String fileName) {
		dialog.setType(65584);
		// Passes the file name alone rather than an array. A null 131076 result is forwarded after
		// a console message.
		new ThreadUtils(handler,131076,fileName);
	}
	/**
	 * 赞
	 *
	 * @param shareLogId
	 * @param userName
	 * */
	public void getPraise (int shareLogId ,String userName) {
		// shareLogId is boxed to Integer as the first element, followed by userName.
		Object [] objects = {shareLogId,userName};
		dialog.setType(131080);
		new ThreadUtils(handler,131080,objects);
	}
	/**
	 * 获得未读的评论数量
	 *
	 * @param username
	 * */
	public void getUnreadCommentsCount(String username) {
		Object [] objects = {username};
		dialog.setType(131081);
		new ThreadUtils(handler,131081,objects);
	}
	/**
	 * 忘记密码
	 *
	 * @param email
	 * */
	public void forgetPassword(String email) {
		Object [] objects = {email};
		dialog.setType(131088);
		new ThreadUtils(handler,131088,objects);
	}
	/**
	 * 检查更新
	 *
	 * @param type
	 * @param version
	 * */
	public void checkAppUpdate(int type, String version) {
		Object [] objects = {type, version};
		// The dialog type is set to 131089 so the reply passes the gate.
		dialog.setType(131089);
		new ThreadUtils(handler,131089,objects);
	}
	/**
	 * 上传大文件（暂时放在这里）
	 * */
	public void uploadSingleBigFile(byte [] buffer ,final String fileName,boolean isAppend)
	{
		// isAppend is boxed to Boolean as the third element, after the buffer and the file name.
		Object [] objects = {buffer,fileName,isAppend};
		dialog.setType(65584);
		// The request code 131091 differs from the stored type 65584, but the gate still passes
		// the reply because the type is 65584.
		new ThreadUtils(handler,131091,objects);
	}
	/**
	 * 下载大文件
	 * @param filename
	 * @param type
	 * @param rangeBytes
	 */
	public void downloadBigFile(final String filename, int type ,String rangeBytes) {
		Object [] objects = {filename, type, rangeBytes};
		dialog.setType(65584);
		new ThreadUtils(handler,131090,objects);

	}
	/**
	 * 检查当前用户是否绑定手机号
	 * 0-----已绑定手机  1---没绑定手机
	 *
	 * @param username
	 *            用户名
	 */
	public void checkPhoneBoundStatus(final String username) {
		Object [] objects = {username};
		dialog.setType(131092);
		new ThreadUtils(handler,131092,objects);
	}
	/**
	 * 绑定手机获得验证码
	 * 0：error 1：success
	 *
	 * @param phoneNum
	 *            手机号
	 */
	public void BoundPhoneGetCode(final String phoneNum) {
		Object [] objects = {phoneNum};
		dialog.setType(131093);
		new ThreadUtils(handler,131093,objects);

	}
	/**
	 * 绑定手机号
	 * 1：验证码错误 2：验证码过期（3分钟） 3：已绑定 4：绑定失败 5：绑定成功 6.用户不存在
	 *
	 * @param username
	 *            用户名
	 * @param code
	 *            验证码
	 * @param phoneNum
	 *            手机号
	 */
	public void bindPhone(final String username,
                          final String code, final String phoneNum) {
		// Sent in the order username, code, phoneNum, and the 131094 reply is forwarded with its
		// result object.
		Object [] objects = {username, code, phoneNum};
		dialog.setType(131094);
		new ThreadUtils(handler,131094,objects);

	}
	/**
	 * 根据id获取群组
	 *
	 * */
	public void getGroupById(final String groupId, int type) {
		Object [] objects = {groupId,type};
		dialog.setType(131095);
		new ThreadUtils(handler,131095,objects);
	}
	/**
	 * 根据微薄id获取微薄
	 *
	 * */
	public void getShareLogById(String username, long shareLogId) {
		// shareLogId is a long, so its slot holds a Long, not an Integer.
		Object [] objects = {username,shareLogId};
		dialog.setType(131096);
		new ThreadUtils(handler,131096,objects);
	}
	/**
	 * 通过微薄id 号分页获取微薄评论
	 *
	 * */
	public void getShareComments(long shareLogId, int pageNum, int pageSize) {
		// The array holds shareLogId as a Long, then pageNum and pageSize as Integers, in that
		// order.
		Object [] objects = {shareLogId,pageNum,pageSize};
		dialog.setType(131079);
		new ThreadUtils(handler,131079,objects);
	}
	/***
	 * 检查用户名是否已经存在
	 * @param username 用户名
	 */
	public void checkUsername(String username){
		Object [] objects = {username};
		// The gate matches and dismisses the dialog, and the 131104 result reaches the listener.
		dialog.setType(131104);
		new ThreadUtils(handler,131104,objects);
	}
	/***
	 * 检查邮箱是否已经存在
	 * @param email 邮箱
	 */
	public void checkEmail(String email){
		Object [] objects = {email};
		dialog.setType(131105);
		new ThreadUtils(handler,131105,objects);
	}
	/**
	 * 检查邮箱或者用户名是否已经存在
	 */
	public void checkUsernameAndEmail(String email,String username){
		Object [] objects = {email,username};
		dialog.setType(131106);
		new ThreadUtils(handler,131106,objects);
	}
	/**
	 * Stores 65584, so the gate neither dismisses the dialog nor drops the 131107 reply. The same
	 * holds for the log detail and phone update methods below.
	 */
	public void addUserSetting(String username,int type,String value,String updataid){
		Object [] objects = {username,type,value,updataid};
		dialog.setType(65584);
		new ThreadUtils(handler,131107,objects);
	}
	/***
	 * 得到运动日志的详情
	 * @param username 用户名
	 * @param date 日期
	 * @param num 运动日志的序号
	 */
	public void getExerciseLogDetailByNum(String username,String date,int num){
		Object [] objects = {username,date,num};
		dialog.setType(65584);
		// Exercise detail replies arrive as 131109 and sleep detail replies as 131108, so
		// listeners must tell them apart by these codes.
		new ThreadUtils(handler,131109,objects);
	}
	/***
	 * 得到睡眠日志的详情
	 * @param username 用户名
	 * @param date 日期
	 * @param num 睡眠日志的序号
	 */
	public void getSleepLogDetailByNum(String username,String date,int num){
		Object [] objects = {username,date,num};
		dialog.setType(65584);
		new ThreadUtils(handler,131108,objects);
	}
	/***
	 * 更新用户绑定的手机信息
	 * @param username 用户名
	 * @param phone 新的手机号
	 */
	public void updateUserPhone(String username,String phone){
		// Arguments go as username then phone. With type 65584 the reply reaches the listener even
		// if the dialog was never shown.
		Object [] objects = {username,phone};
		dialog.setType(65584);
		new ThreadUtils(handler,131110,objects);
	}


}
