/*
 * Builds request URLs to interface.php under the app directory, carrying module, action, a
 * signature, the app version and the device. The signature input joins a fixed prefix, the
 * lowercased module, the action, each parameter value in order and the DEFAULT_FORMAT salt, and
 * HashUtils.md5 hashes it. The map variant also puts the parameters in the query; the AjaxParams
 * variant carries them only through the signature.
 */
package com.norvonor.util;

import android.annotation.SuppressLint;
import android.net.Uri;

import com.norvonor.base.IApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxParams;

/**
 * UrlBuilder工具类
 */
public class UrlBuilder {
	private static final String DEFAULT_FORMAT = "YOUR_SIGN_SECRET"; // 签名盐值

	/**
	 * 返回http请求的完整地址 增加签名
	 * 
	 * @param moudel 模块名
	 * @param action 方法名
	 * @param httpParams 请求的参数
	 * @return 完整的请求地址
	 */
	public static String buildUrl(String moudel, String action, LinkedHashMap<String, String> httpParams) {
		StringBuffer strUrl = new StringBuffer();
		strUrl.append(PathConstants.AppDirectory.appDir).append("interface.php?");
		
		
		
		
		// 添加Module参数
		strUrl.append("m=").append(moudel);
		// 添加action参数
		strUrl.append("&a=").append(action);

		// 添加参数
		if (httpParams != null && !httpParams.isEmpty()) {
			// LinkedHashMap iterates in insertion order, and buildSignature reads the values in
			// that same order, so query order and signature order match.
			for (Map.Entry<String, String> param : httpParams.entrySet()) {
				String name = param.getKey();
				// The signature uses this raw value, while the query gets the encoded form.
				String value = param.getValue();
				// 参数名称
				strUrl.append("&").append(name).append("=");
				// 参数值按UTF-8编码, &、=、空格和中文不会打乱网址
				strUrl.append(Uri.encode(value));
			}
		}
		
		

		// 添加签名参数
		String signature = buildSignature(moudel, action, httpParams);
		// The module goes into the query as given but into the signature lowercased; the action is
		// used as given in both.
		strUrl.append("&secret=").append(signature);
		// 添加版本参数
		strUrl.append("&version=").append(StorageUtils.getVersionName(IApp.getInstance()));
		//添加device参数
		strUrl.append("&device=android");
		
		LogUtils.logInfo("UrlUtils", "buildHttpUrl :  " + strUrl.toString());
		return strUrl.toString();
	}
	
	
	/**
	 * 返回http请求的完整地址 增加签名
	 * 
	 * @param moudel 模块名
	 * @param action 方法名
	 * @param ajaxParams 请求的参数
	 * @return 完整的请求地址
	 */
	public static String buildUrl(String moudel, String action, AjaxParams ajaxParams) {
		StringBuffer strUrl = new StringBuffer();
		strUrl.append(PathConstants.AppDirectory.appDir).append("interface.php?");
		// 添加Module参数
		strUrl.append("m=").append(moudel);
		// 添加action参数
		strUrl.append("&a=").append(action);

		// 添加签名参数
		String signature = buildSignature(moudel, action, ajaxParams);
		// No parameter values are appended here; they affect this URL only through the signature.
		strUrl.append("&secret=").append(signature);
		// 添加版本参数
		strUrl.append("&version=").append(StorageUtils.getVersionName(IApp.getInstance()));
		//添加device参数
		strUrl.append("&device=android");
		
		LogUtils.logInfo("UrlUtils", "buildHttpUrl :  " + strUrl.toString());
		return strUrl.toString();
	}
	
	/**
	 * 创建一个签名的参数
	 * 
	 * @param model
	 * @param action
	 * @param httpParams
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	private static String buildSignature(String model, String action, LinkedHashMap<String, String> httpParams) {
		StringBuffer signatureParam = new StringBuffer();
		// Example: module User, action login and values 5 then abc give the prefix, then
		// userlogin5abc, then DEFAULT_FORMAT, before hashing.
		signatureParam.append("YOUR_APP_ID").append(model.toLowerCase()).append(action);
		if (httpParams != null && !httpParams.isEmpty()) {
			for (Map.Entry<String, String> param : httpParams.entrySet()) {
				signatureParam.append(param.getValue());
			}
		}
		return HashUtils.md5(signatureParam.append(DEFAULT_FORMAT).toString());
	}
	
	/**
	 * 创建一个签名的参数
	 * 
	 * @param model
	 * @param action
	 * @param ajaxParams
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	private static String buildSignature(String model, String action, AjaxParams ajaxParams) {
		ArrayList<String> list = new ArrayList<String>();
		if (ajaxParams != null) {
			// The text form is split on & and then on =; for a=1&b=&c=x=y only 1 and x are kept,
			// since an empty value is skipped and anything after a second = is dropped.
			String[] paramStr = ajaxParams.toString().split("&");
			for (int i = 0; i < paramStr.length; i++) {
				String[] keyValuePair = paramStr[i].split("=");
				if (keyValuePair.length > 1) {
					String value = keyValuePair[1];
					list.add(value);
				}
			}
		}
		
		StringBuffer signatureParam = new StringBuffer();
		signatureParam.append("YOUR_APP_ID").append(model.toLowerCase()).append(action);
		for (String value : list) {
			signatureParam.append(value);
		}
		return HashUtils.md5(signatureParam.append(DEFAULT_FORMAT).toString());
	}
	
}
