/*
 * Numeric tag codes, each a 16-bit short except SLOCK, which name fields, events and commands by
 * number. Most values group by high byte: 0x40 to 0x43 for the E tags, 0x30 for most S tags, 0x33
 * for S_O tags, 0x05 for the A_ command tags, 0x10 for the other A tags, and 0x60 and 0x70 for the
 * rest, with the low byte numbering members within a group. Some groups are written as decimal
 * literals and others as (high << 8) | low expressions, which give the same kind of value. Every
 * value is below 0x8000, so all are positive as a short.
 */
package com.jalvera.domain.constant;

public class TagConstants {
    /**
     * 2321 is 0x0911, and the next three follow at 0x0912 to 0x0914; U_FINISHED, 1058, is 0x0422
     * and sits outside that run.
     */
    public static final short U_REQ = 2321;
    public static final short U_RES = 2322;
    public static final short U_DATAREQ = 2323;
    public static final short U_DATARES = 2324;
    public static final short U_FINISHED = 1058;
    /**
     * 16385 is 0x4001; the E tags down to EGPS_LASTEST fill 0x4001 to 0x401E with no gaps but are
     * declared out of numeric order, for example EABILITY at 0x400C comes after ERUNNING at
     * 0x400B.
     */
    public static final short EGPS = 16385;
    public static final short ETRIP = 16386;
    public static final short EBATTERY = 16387;
    public static final short EERRORCODE = 16388;
    public static final short ETEMPERATURE = 16389;
    public static final short EAlarm = 16390;
    public static final short ECollision = 16391;
    public static final short EOil = 16392;
    public static final short EGPSStatusAndStar = 16393;
    public static final short ESOFTWARE = 16394;
    public static final short ERUNNING = 16395;
    public static final short EENGINE_START = 16397;
    public static final short ECONN = 16398;
    public static final short ELOCK = 16399;
    public static final short ELOCK_CAN = 16400;
    public static final short EUNLOCK = 16401;
    public static final short EUNLOCK_CAN = 16402;
    public static final short ESTOP = 16403;
    public static final short EOIL_CONN = 16404;
    public static final short EOIL_DIS = 16405;
    public static final short EOIL_IDIS = 16406;
    public static final short EABILITY = 16396;
    /**
     * EABILITY_NEW, 16417, is 0x4021 and is a separate tag from EABILITY at 0x400C; EAndroid_IM,
     * 0x4020, is the only other tag above 0x401E in this group.
     */
    public static final short EABILITY_NEW = 16417;
    public static final short ECALL = 16407;
    public static final short ECALL_CAN = 16408;
    public static final short EHardware = 16410;
    public static final short EAttachDevice = 16411;
    public static final short EAndroidPushMsg = 16413;
    public static final short EIndex = 16412;
    /**
     * ESoftware (16409, 0x4019) and ESOFTWARE (16394, 0x400A) differ only in letter case, and
     * their values also differ.
     */
    public static final short ESoftware = 16409;
    public static final short EGPS_LASTEST = 16414;
    public static final short EAndroid_IM = 16416;

    //OTU
    public static final short E_OTU_INVADE = 16652;            //入侵
    /**
     * The OTU tags fill 0x4100 (E_OTU_REMOVE, 16640) through 0x4117 (E_DEVICE_SMS, 16663),
     * declared out of numeric order and with no tag at 16655.
     */
    public static final short E_OTU_CRASH = 16643;                //碰撞
    public static final short E_OTU_PZJC = 16646;            //篷帐剪切
    public static final short E_OTU_PKE = 16644;            //车钥匙
    public static final short E_OTU_OBD = 16647;            //OBD拔出
    public static final short E_OTU_DIG = 16645;            //IO拔出
    public static final short E_OTU_VOLTAGEDANGER = 16642;                    //电压过高
    public static final short E_OTU_VOLTAGELOW = 16641;                    //电压过低
    public static final short E_OTU_OFFLINE = 16653;            //离线
    public static final short E_OTU_UNLOCK = 16648;            //非法启动
    public static final short E_OTU_GPSRADIO = 16654;                    //GPS遮蔽/电台干扰
    public static final short E_OTU_REMOVE = 16640;                    //拆机
    public static final short E_OTU_UNCLOSE_DOOR = 16649;                    //车门打开
    public static final short E_OTU_UNCLOSE_TOPWINDOW = 16650;                    //天窗打开
    public static final short E_OTU_UNCLOSE_WINDOW = 16656;                    //车窗打开
    public static final short E_OTU_UNCLOSE_LIGHT = 16651;                    //灯打开
    public static final short E_OTU_DEFENCE_ENGINE = 16658;                    //发动机防护
    /**
     * Shares 16658 with E_OTU_DEFENCE_ENGINE, so a comparison on the number matches both names,
     * and one switch cannot list both as case labels.
     */
    public static final short E_OTU_FENCE_STATUS = 16658;                    // 电子围栏状态
    public static final short E_OTU_DEFENCE_UNLOCKDOOR = 16657;        //车门锁定

    /**耗电告警*/
    public static final short E_BATTERY = 16662;

    public static final short E_BALANCE = 16660;
    public static final short E_RUNNING = 16661;

    public static final short E_FENCE_ALARM = 16659;
    public static final short E_DEVICE_SMS = 16663;
    // 终端门锁
    public static final short EDOORWINDOW_LOCK = 16902;
    public static final short EDOORWINDOW_UNLOCK = 16903;
    public static final short ETOPWINDOW_LOCK = 16904;
    public static final short ETOPWINDOW_UNLOCK = 16905;

    public static final short EOIL_CONN_1 = 16906;
    public static final short EOIL_DIS_1 = 16907;
    public static final short EOIL_IDIS_1 = 16908;

    public static final short ECALL_1 = 16898;
    /**
     * ELOCK_1, 16896, is 0x4200; the 0x42 tags from here and the door and window lock tags above
     * fill 0x4200 to 0x420C without gaps, ending with EOIL_IDIS_1 at 0x420C.
     */
    public static final short ELOCK_1 = 16896;
    public static final short EUNLOCK_1 = 16897;
    public static final short ESTART_1 = 16900;
    public static final short ESTOP_1 = 16901;
    public static final short ESILENCE = 16899;

    /**
     * E_MSG, 17152, is 0x4300 and E_TURN is 0x4301, the only 0x43 tags in this class.
     */
    public static final short E_MSG = 17152;
    public static final short E_TURN = 17153;


    public static final short SENGINE = 12292;        //0x3004 引擎
    public static final short SDEFENCE = 12293;        //0x3005 防护
    public static final short SDEFENCE_SOURCE = 12336;        //0x3030
    public static final short SGPS_STAR = 12291;        //0x3003 GPS状态和星数
    public static final short SISONLINE = 12289;        //0x3001
    public static final short SBATTERY = 12297;        //0x3009 电瓶
    public static final short SBATTERY_VALUE = 12298;        //0x300A 电瓶
    public static final short SDOOR = 12296;        //0x3008 门窗状态
    public static final short SACC = 12294;        //0x3006 ACC
    public static final short SMILEAGE = 12299;        //0x300B 行驶里程
    public static final short SOIL = 12300;            //0x300C 油量
    public static final short SRUNNING = 12301;        //0x300D 上次行驶时间
    public static final short SGPS_TIME = 12302;        //0x300E GPS时间
    public static final short SGPS_LAT = 12303;        //0x300F GPS纬度
    public static final short SGPS_LNG = 12304;        //0x3010 GPS经度
    public static final short SSPEED = 12305;        //0x3011 行驶速度
    public static final short SDIRECTION = 12306;    //0x3012 GPS方向
    public static final short STEMPERATURE = 12307;    //0x3013 温度状态
    /**
     * 12308 is 0x3014, between STEMPERATURE at 0x3013 and SGPS at 0x3015.
     */
    public static final short STEMPERATURE_VALUE = 12308;
    public static final short SGPS = 12309;         //0x3015 GPS在线
    public static final short SGSM_Signal = 12310; //0x3016 GSM信号强度
    public static final short SERRORCODE = 12311;    //0x3017 检查错误码
    public static final short SOIL_VALUE = 12312;     //0x3018 汽车油量
    public static final short SGPS_SPEED = 12313;     //0x3019 4G GPS速度
    public static final short SGPS_ACC = 12314;        //0x301A ACC状态
    public static final short SGPS_ENGINE = 12315;    //0x301B 引擎点火
    public static final short SPKE_CONN = 12316;    //0x301C PKE电源连接
    public static final short SOBD_CONN = 12317;    //0x301D OBD接上断开
    public static final short SPZ_CONN = 12318;        //0x301E 剪蓬钞车连接
    public static final short SBATTERY_CONN = 12319;  //0x301F 电瓶连接
    public static final short SGPS_ELEC = 12320;      //0x3020 外部供电状态
    public static final short SGPS_CONN = 12321;      //0x3021 离线
    public static final short SLASTMSGTIME = 12322;   //0x3022 上次消息时间
    public static final short SDIG_CONN = 12323;    //0x3023
    public static final short SINVADE = 12324;    //0x3024
    public static final short SWINDOW = 12325;    //0x3025 窗口
    /**
     * SWINDOW_F, SWINDOW_B, SDOOR_F and SDOOR_B are 0x7003, 0x7004, 0x7001 and 0x7002, the same
     * numbers as MUTIL_CANCELHIDETRIP, MUTIL_UPDATE_CAR_INFO, MUTIL_BIND and MUTIL_HIDETRIP, so
     * the number alone does not tell these pairs apart.
     */
    public static final short SWINDOW_F = 28675;
    public static final short SWINDOW_B = 28676;
    public static final short SDOOR_F = 28673;
    public static final short SDOOR_B = 28674;
    /**
     * The per-door and per-window tags fill 0x3036 to 0x303F: doors first (left front, left back,
     * right front, right back, then trunk at 0x303A), then windows in the same order, ending with
     * SWINDOW_SKY at 0x303F.
     */
    public static final short SWINDOW_LF = 12347;
    public static final short SWINDOW_RF = 12349;
    public static final short SWINDOW_LB = 12348;
    public static final short SWINDOW_RB = 12350;
    public static final short SWINDOW_SKY = 12351;
    public static final short SDOOR_LF = 12342;
    public static final short SDOOR_RF = 12344;
    public static final short SDOOR_LB = 12343;
    public static final short SDOOR_RB = 12345;
    /**
     * Declared int rather than short, with 12295 being 0x3007; comparing it with a short widens
     * the short, and passing it where a short is expected needs a cast.
     */
    public static final int SLOCK = 12295;
    public static final short SDOOR_TRUNCK = 12346;
    /**
     * 0x3043 follows SLIGHT_BIG, SLIGHT_LITTLE and SLEFTOIL_LITER at 0x3040 to 0x3042, and
     * S_WINDOW_CLOSE, S_OIL_WAY, S_ACC, S_INNER_BUS_DEVICE and SCELL continue at 0x3044 to 0x3048.
     */
    public static final short S_TERMINAL_TOTAL_MILEAGE = 12355;
    public static final short S_WINDOW_CLOSE = 12356;
    /**
     * S_ACC, 0x3046, is a different number from SACC, 0x3006.
     */
    public static final short S_ACC = 12358;
    public static final short S_INNER_BUS_DEVICE = 12359;
    public static final short SCELL = 12360;
    public static final short S_OIL_WAY = 12357;   //油量计算方式
    /**
     * The shift puts the group number in the high byte and the member in the low byte, so (5 << 8)
     * | 3 is 0x0503, decimal 1283. The cast narrows the int expression to short, and the value is
     * kept because every result here is below 0x8000.
     */
    public static final short A_START = (short) ((5 << 8) | 3);
    public static final short A_STOP = (short) ((5 << 8) | 4);
    public static final short A_CALL = (short) ((5 << 8) | 7);
    public static final short A_SILENCE = (short) ((5 << 8) | 8);
    public static final short A_LOCK = (short) ((5 << 8) | 1);
    public static final short A_UNLOCK = (short) ((5 << 8) | 2);
    public static final short A_OIL_CONN = (short) ((5 << 8) | 5);
    public static final short A_OIL_DIS = (short) ((5 << 8) | 6);
    public static final short A_DOORWINDOW_LOCK = (short) ((5 << 8) | 9);
    public static final short A_DOORWINDOW_UNLOCK = (short) ((5 << 8) | 10);
    public static final short A_TOPWINDOW_LOCK = (short) ((5 << 8) | 11);
    public static final short A_TOPWINDOW_UNLOCK = (short) ((5 << 8) | 12);
    /**
     * (0x30 << 8) | 0x26 is 0x3026, or 12326, in the same 0x30 range as the decimal S tags;
     * SLIGHT, SCHECK, SOIL_WAY and SBATTERY_WARNING take 0x3026 to 0x3029.
     */
    public static final short SLIGHT = (short) ((0x30 << 8) | 0x26);
    public static final short SBATTERY_WARNING = (short) ((0x30 << 8) | 0x29);
    public static final short SCHECK = (short) ((0x30 << 8) | 0x27);
    /**
     * SOIL_WAY, 0x3028, is a different number from S_OIL_WAY, 0x3045, despite the near-identical
     * names.
     */
    public static final short SOIL_WAY = (short) ((0x30 << 8) | 0x28);
    /**
     * 51 is 0x33, so S_O_ENGINELOAD is 0x3301, or 13057. The low bytes run 0x01 to 0x08 and 0x0A
     * to 0x15, with S_O_FuelRatio at 0x0A declared last and no tag at 0x09; the S_GPSCorrect tags
     * below continue at 0x16 to 0x18.
     */
    public static final short S_O_ENGINELOAD = (short) ((51 << 8) | 1);
    public static final short S_O_WATERTEMPRETURE = (short) ((51 << 8) | 2);
    public static final short S_O_FuelPressure = (short) ((51 << 8) | 3);
    public static final short S_O_InletPressure = (short) ((51 << 8) | 4);
    public static final short S_O_EngineSpeed = (short) ((51 << 8) | 5);
    public static final short S_O_InletTempreture = (short) ((51 << 8) | 6);
    public static final short S_O_OilPressure = (short) ((51 << 8) | 7);
    public static final short S_O_Pressure = (short) ((51 << 8) | 8);
    public static final short S_O_TEMPRETURE = (short) ((51 << 8) | 0xB);
    public static final short S_O_ThrottleOpening = (short) ((51 << 8) | 0xC);
    public static final short S_O_TIMEAFTERERROR = (short) ((51 << 8) | 0xD);
    public static final short S_O_OILTEMPRETURE = (short) ((51 << 8) | 0xE);
    public static final short S_O_FuelConsHour = (short) ((51 << 8) | 0xF);
    public static final short S_O_FuelConsKMS = (short) ((51 << 8) | 0x10);
    public static final short S_O_MILEAGE = (short) ((51 << 8) | 0x11);
    public static final short S_O_LEFTOILPercent = (short) ((51 << 8) | 0x12);
    public static final short S_O_LEFTOIL = (short) ((51 << 8) | 0x13);
    public static final short S_O_ERRORCOUNT = (short) ((51 << 8) | 0x14);
    public static final short S_O_EngineTime = (short) ((51 << 8) | 0x15);
    public static final short  S_O_FuelRatio = (short) ((51 << 8) | 0xA);
    /**
     * 48 is 0x30, so these three are 0x3042, 0x3041 and 0x3040 in the main S range.
     */
    public static final short SLEFTOIL_LITER=	(short) ((48<<8) |0x42);
    public static final short SLIGHT_LITTLE =	(short) ((48<<8) |0x41);
    public static final short SLIGHT_BIG =	(short) ((48<<8) |0x40);

    public static final short S_GPSCorrect_List = (short) ((51 << 8) | 0x16);
    public static final short S_GPSCorrect_TmpList = (short) ((51 << 8) | 0x17);
    public static final short S_GPSCorrect_center = (short) ((51 << 8) | 0x18);


    /**
     * 0x3031 to 0x3035 (12337 to 12341), just after SDEFENCE_SOURCE at 0x3030 and just before
     * SDOOR_LF at 0x3036.
     */
    public static final short SOBDDIGCONN=  (short)((0x30<<8)|0x31);
    public static final short SHIDETRIP_LAT=  (short)((0x30<<8)|0x32);
    public static final short SHIDETRIP_LNG=  (short)((0x30<<8)|0x33);
    public static final short CONTROL_SN=  (short)((0x30<<8)|0x34);
    public static final short SHIDETRIP_GPSTIME=  (short)((0x30<<8)|0x35);
    /**
     * AImei is 0x1000, or 4096; the low byte runs 0x00 to 0x11 with AAbility at 6 declared after
     * ABoot at 7, and AOPERATOR and ACUSTOMIZE_SOURCE take 0x1A and 0x1B.
     */
    public static final short AImei=  (short)((0x10<<8)|0);
    public static final short AImsi=  (short)((0x10<<8)|1);
    public static final short ACcid=  (short)((0x10<<8)|2);
    public static final short ASoftwareVersion=  (short)((0x10<<8)|3);
    public static final short AHardwareVersion=  (short)((0x10<<8)|4);
    public static final short AIndex=  (short)((0x10<<8)|5);
    public static final short ABoot=  (short)((0x10<<8)|7);
    public static final short AAbility=  (short)((0x10<<8)|6);
    public static final short ABank1=  (short)((0x10<<8)|8);
    public static final short ABank2=  (short)((0x10<<8)|9);
    public static final short ACurrentBank=  (short)((0x10<<8)|0xA);
    public static final short ASoftwareName=  (short)((0x10<<8)|0xB);
    public static final short AProtocolVersion=  (short)((0x10<<8)|0xC);
    public static final short ACommunication=  (short)((0x10<<8)|0xD);
    public static final short ADail=  (short)((0x10<<8)|0xE);
    public static final short AIndexFlag=  (short)((0x10<<8)|0xF);
    public static final short ACUSTOMIZE=  (short)((0x10<<8)|0x10);
    public static final short AHASOBD=  (short)((0x10<<8)|0x11);
    public static final short ACUSTOMIZE_SOURCE=  (short)((0x10<<8)|0x1B);
    public static final short AOPERATOR=  (short)((0x10<<8)|0x1A);
    /**
     * The 0x60 group in numeric order is DEBUG_REQ at 0x6001, PZ_ALARM at 0x6002 and FUEL_CONS at
     * 0x6003.
     */
    public static final short DEBUG_REQ=  (short)((0x60<<8)|1);
    public static final short FUEL_CONS=  (short)((0x60<<8)|3);
    public static final short PZ_ALARM=  (short)((0x60<<8)|2);


    // 多合一 远程
    public static final short MUTIL_BIND=  (short)((0x70<<8)|1);
    /**
     * The 0x70 values are 28672 plus the low byte, so MUTIL_UPDATE_USERNAME_PSW is 0x7000, or
     * 28672, and MUTIL_BIND is 28673.
     */
    public static final short MUTIL_UPDATE_USERNAME_PSW=  (short)((0x70<<8)|0);
    public static final short MUTIL_HIDETRIP=  (short)((0x70<<8)|2);
    public static final short MUTIL_CANCELHIDETRIP=  (short)((0x70<<8)|3);
    public static final short MUTIL_UPDATE_CAR_INFO=  (short)((0x70<<8)|4);

    public static final short SYNC_DEVICE_PSW=  (short)((0x70<<8)|7);
    public static final short MODIFY_SYNC_MSISDN=  (short)((0x70<<8)|0xC);
    public static final short MODIFY_SYNC_OBD=  (short)((0x70<<8)|0xB);
    public static final short MODIFY_SYNC_OBD_SUCCESS=  (short)((0x70<<8)|0xA);
    public static final short MODIFY_SYNC_PHONE=  (short)((0x70<<8)|9);
    public static final short UPDATE_DEVICE_PSW =  (short)((0x70<<8)|8);
    /**
     * 28678 is 0x7006 and DOWN_QUERY_MSISDN, 28685, is 0x700D, the same 0x70 group written in
     * decimal; with the entries around them, the group fills 0x7000 to 0x7014 except 0x700E.
     */
    public static final short LOGIN_SYNC_PHONE = 28678;           //登录同步手机到车盒
    public static final short DOWN_QUERY_MSISDN = 28685;           //下载手机号命令

    public static final short DELETECACHE = (short) ((0x70<<8)|5);


    public static final short START_CLOCK_RECOMMEND =  (short)((0x70<<8)|0xF);
    public static final short START_CLOCK_TIMING = (short)((0x70<<8)|0x10);//定时启动
    public static final short ANDROID_PUSH = (short)((0x70<<8)|0x11);

    public static final short SYNC_BT_CONNECT_STATUS =  (short)((0x70<<8)|0x12);
    public static final short RECEIVE_BT_DEBUG =  (short)((0x70<<8)|0x14);
    public static final short SEND_BT_DEBUG =  (short)((0x70<<8)|0x13);

    /**
     * ST_OIL, 522, is 0x020A and S_OILFACTOR, 521, is 0x0209, well below the other groups.
     */
    public static final short ST_OIL = 522;
    public static final short S_OILFACTOR = 521;
}
