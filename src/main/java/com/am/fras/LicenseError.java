/*
 * Maps the native engine's integer status codes to user-facing messages. Zero is success and every
 * failure is negative, grouped in bands: general errors from -1, license errors from -255, handle
 * and input errors from -513, and network or machine-code errors from -1281.
 */
package com.am.fras;

public class LicenseError {
	public final static int AM_E_SUCCESS = 0;

	public final static int AM_E_INTERNAL = -1;
	public final static int AM_E_ILLEGAL_INSTRUCTION = -2;
	public final static int AM_E_INVALID_MODEL = -3;

	public final static int AM_E_LICENSE_USER_NOT_FOUND = -255;
	public final static int AM_E_LICENSE_PASSWORD_ERROR = -256;
	public final static int AM_E_LICENSE_NOT_FOUND = -257;
	public final static int AM_E_LICENSE_CREATE_ERROR = -258;
	public final static int AM_E_LICENSE_OPEN_ERROR = -259;
	public final static int AM_E_LICENSE_READ_ERROR = -260;
	public final static int AM_E_LICENSE_WRITE_ERROR = -261;
	public final static int AM_E_LICENSE_BAD = -262;
	public final static int AM_E_LICENSE_EXPIRED = -263;
	public final static int AM_E_LICENSE_TIME_ABNORMAL = -264;
	public final static int AM_E_LICENSE_INVALID_MACHINE = -265;

	public final static int AM_E_INVALID_HANDLE = -513;
	public final static int AM_E_INVALID_PARAM = -514;
	public final static int AM_E_INVALID_IMAGE_FORMAT  = -515;
	public final static int AM_E_NO_FACE  = -516;

	public final static int AM_E_NETWORK_ERROR = -1281;
	public final static int AM_E_USERNAME_PASSWORD  = -1282;
	public final static int AM_E_INVALID_MACHINECODE  = -1283;

	/**
	 * Looks the code up in a switch and returns the matching message string. Codes with no case,
	 * including AM_E_LICENSE_TIME_ABNORMAL (-264) and AM_E_LICENSE_INVALID_MACHINE (-265), and any
	 * value not declared here, fall to the default unknown-error message.
	 */
	public static String ErrnoStr(int id)
	{
		switch(id)
		{
		case AM_E_SUCCESS: return "成功";
		case AM_E_INTERNAL: return "内部错误";
		case AM_E_ILLEGAL_INSTRUCTION: return "非法指令集";
		case AM_E_INVALID_MODEL: return "无效的模型";
		case AM_E_LICENSE_USER_NOT_FOUND: return "用户名不存在";
		case AM_E_LICENSE_PASSWORD_ERROR: return "密码错误";
		case AM_E_LICENSE_NOT_FOUND: return "未找到授权";
		case AM_E_LICENSE_CREATE_ERROR: return "创建授权错误";
		case AM_E_LICENSE_OPEN_ERROR: return "打开授权错误";
		case AM_E_LICENSE_READ_ERROR: return "读取授权错误";
		case AM_E_LICENSE_WRITE_ERROR: return "写入授权错误";
		case AM_E_LICENSE_BAD: return "授权损坏";
		case AM_E_LICENSE_EXPIRED: return "授权过期";
		
		case AM_E_INVALID_HANDLE: return "无效的句柄";
		case AM_E_INVALID_PARAM: return "无效的参数";
		case AM_E_INVALID_IMAGE_FORMAT : return "无效的图像格式";
		case AM_E_NO_FACE: return "检测不到人脸";
		
		case AM_E_NETWORK_ERROR: return "网络错误";
		// This case returns the constant's own name instead of a localized message.
		case AM_E_USERNAME_PASSWORD: return "AM_E_USERNAME_PASSWORD";
		case AM_E_INVALID_MACHINECODE: return "获取机器码失败";
		
		default:return "未知错误";
		}
	}	
}
