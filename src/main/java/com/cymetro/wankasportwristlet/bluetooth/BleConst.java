/*
 * Holds the integer codes of the Bluetooth protocol, grouped into direction ranges, command kinds,
 * received data kinds, send priorities, secondary data kinds, acknowledgement results and device
 * kinds. The groups reuse the same small numbers, so a value only has meaning next to the field it
 * came from: 0x02, for example, is both a waiting command and a connection data kind.
 * Device-to-app codes span 1 to 100 and app-to-device codes 101 to 200, so those ranges never
 * overlap, and the default device kind equals the wristband kind, both 1.
 */
package com.cymetro.wankasportwristlet.bluetooth;

/**
 * 蓝牙协议的常量
 */
public class BleConst {

    /**
     * 从设备到手机的数据开始
     */
    public final static int DEV_TO_APP_START_TYPE = 1;
    /**
     * 从设备到手机的数据结束
     */
    public final static int DEV_TO_APP_END_TYPE = 100;

    //封装命令的type
    public final static int CMD_SPECIAL_START_TYPE = 1;//特殊协议的处理
    /**
     * Zero marks an invalid command, just as DATA_TYPE_NULL marks invalid data.
     */
    public final static int CMD_TYPE_NULL = 0;//无效的命令
    public final static int CMD_SEND_TYPE = 0x02;//需要等待app应答的命令
    public final static int CMD_SEND_NO_ACK_TYPE = 0x03;//(SDK处理，无需应用处理)发送的不需要应答的命令
    public final static int CMD_REQUEST_TYPE = 0x04;//请求类的命令
    public final static int CMD_ACK_TYPE = 0x05;//(SDK处理，无需应用处理)其他应答的命令
    public final static int CMD_SPECIAL_END_TYPE = 250;//特殊协议的处理


    //从设备接收到的数据
    public final static int DATA_TYPE_NULL = 0;//无效的数据
    /**
     * Codes in this group run 0x02 to 0x07 and then 0x66 to 0x71 with no gaps, and each value is
     * distinct.
     */
    public final static int DATA_TYPE_START = 0x02;//手机向设备发起连接命令
    public final static int DATA_TYPE_DEVINFO = 0x03;    //用于区分收到的是0200的设备信息
    public final static int DATA_TYPE_BATTERY_INFO = 0x04;    //用于区分收到的是0400的电池电量
    public final static int DATA_TYPE_SPORT = 0x05;//运动数据
    public final static int DATA_TYPE_SLEEP = 0x06;//睡眠数据
    public final static int DATA_TYPE_GET_STEPSUM = 0x07;    //用于区分收到的是0700的数据，计步应答包
    public final static int DATA_TYPE_USERINFO = 0x66;//用户信息
    public final static int DATA_TYPE_SETTING = 0x67;//设置
    public final static int DATA_TYPE_TIME = 0x68;//时间
    public final static int DATA_TYPE_ALARM = 0x69;//闹钟
    public final static int DATA_TYPE_MESSAGE_NOTICE = 0x6A;//消息
    public final static int DATA_TYPE_CALL_NOTICE = 0x6B;//来电
    public final static int DATA_TYPE_FREE_NOTICE = 0x6C; //空闲消息
    public final static int DATA_TYPE_DEV_DISP_INFO = 0x6D; //设备消息显示界面参数
    public final static int DATA_TYPE_PAIR_CONNECT = 0x6E; //配对连接
    public final static int DATA_TYPE_APP_CLOSE = 0x6F; //APP是否关闭
    public final static int DATA_TYPE_SET_GSEND = 0X70; //切换国际版模式
    public final static int DATA_TYPE_EMAIL_NOTICE = 0x71; //邮件

    //发送种类
    public final static int PRIORITY_LOW = -1;//低优先级
    /**
     * Priorities rise with the number, from -1 for low up to 2 for high.
     */
    public final static int PRIORITY_NORMAL = 0;//正常优先级
    public final static int PRIORITY_MIDDLE = 1;//次高优先级
    public final static int PRIORITY_HIGH = 2;//高优先级


    //次级区分
    public final static int CHENG_DATA_TYPE_DEVINFO = 0x02;    //用于区分收到的是设备信息
    public final static int CHENG_DATA_TYPE_USER_N = 0x03;        //用于区分单人单机
    public final static int CHENG_DATA_TYPE_WEIGHT = 0x04;        //用于区分收到的是0403的重量
    /**
     * Secondary codes overlap primary ones: this equals DATA_TYPE_USERINFO (0x66), and the time
     * and pair codes below share 0x67 and 0x68 with DATA_TYPE_SETTING and DATA_TYPE_TIME, so they
     * are read alongside the primary type.
     */
    public final static int CHENG_DATA_TYPE_USERINFO = DATA_TYPE_USERINFO;        //用于区分收到的是0266的用户信息
    public final static int CHENG_DATA_TYPE_TIME = 0x67;        //用于区分收到的是时间设置
    public final static int CHENG_DATA_TYPE_PAIR = 0x68;        //用于区分收到的是配对


    //清除指定包名数据 用于队列
    public final static int CLEAR_ALL_DATA_FOR_QUEUE = 10008; //清除数据


    /**
     * 应答结果
     */
    public final static int ACK_SUCCESS_TYPE = 0;//成功的应答
    /**
     * Zero alone means success; each nonzero result names a failure reason.
     */
    public final static int ACK_WRONG_TYPE = 1;//其他的错误
    public final static int ACK_CRC16_WRONG_TYPE = 2;//crc校验错误
    public final static int ACK_OVER_TYPE = 3;//超过重发次数

    /**
     * 手机APP到从设备的数据开始
     */
    public final static int APP_TO_DEV_START_TYPE = 101;
    /**
     * 手机APP到从设备的数据结束
     */
    public final static int APP_TO_DEV_END_TYPE = 200;

    /**
     * 不能识别的设备种类
     */
    public final static int BLE_DEV_KIND_UNKNOW = -1;
    /**
     * 默认设备种类
     */
    public final static int BLE_DEV_KIND_DEFAULT = 1;
    /**
     * 手环
     */
    public final static int BLE_DEV_KIND_WRIST = 1;
    /**
     * 球
     */
    public final static int BLE_DEV_KIND_BALL = 2;
    /**
     * 称
     */
    public final static int BLE_DEV_KIND_SCALE = 3;

}
