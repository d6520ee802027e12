/*
 * Spring MVC interceptor that decides whether a request comes from a logged-in caller. Paths in
 * UriWhiteSet pass without a token. Any other request needs a token from AuthTokenUtil. Depending
 * on registry settings, it may also need a valid timestamp and/or sign header. The token is
 * decoded into a LoginVo and must match the token cached under that LoginVo's authKey. On success,
 * the caller's identity goes into ServiceContext attachments and the cache entry is renewed. The
 * finally block writes every outcome: a failure, including any exception, gets a 401 JSON body
 * that carries loginStatus. An accepted request whose parameters contain a listed SQL keyword gets
 * a 406 instead.
 */
package com.brasanor.huieryun.identity.auth.api;

import com.brasanor.app.AppEnv;
import com.brasanor.app.ServiceConstants;
import com.brasanor.app.ServiceContext;
import com.brasanor.huieryun.cache.api.ICacheService;
import com.brasanor.huieryun.identity.util.IdentityCommUtil;
import com.brasanor.huieryun.identity.vo.LoginVo;
import com.brasanor.huieryun.registry.api.IRegistryService;
import com.brasanor.util.MD5Util;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class AuthInterceptor extends HandlerInterceptorAdapter implements ServiceConstants{

	private static final Logger logger = LoggerFactory.getLogger(AuthInterceptor.class);
	/** 提示无登录信息 **/
	private static String respResult = "{\"resultCode\":401,\"resultMsg\":\"no login\",\"loginStatus\":\"loginStatusValue\"}";
	
	/** 提示包含关键字 **/
	private static String respResultKeyword = "{\"resultCode\":406,\"resultMsg\":\"Illegal keyword arguments\"}";
	/**
	 * This field is reset to empty at the start of preHandle. checkToken sets it to "2" or "1",
	 * and its value fills the loginStatus field of the 401 body.
	 */
	private String loginStatus = "";

	@Autowired
	private AppEnv appEnv;
	
	@Autowired
	private UriWhiteSet uriWhiteSet;
	
	@Autowired
	private ICacheService cacheService;
	
	/**
	 * The field is left null when the no-argument constructor is used, and then
	 * verifyTimestampSign skips every timestamp and sign check.
	 */
	IRegistryService registryService;

	public AuthInterceptor() {}

	public AuthInterceptor(IRegistryService registryService) {
		this.registryService = registryService;
	}

	@Override
	public boolean preHandle(HttpServletRequest httpRequest, HttpServletResponse httpResponse, Object handler) throws Exception {
		boolean isContinue = false;
		String terminalType = httpRequest.getHeader("Flag");
		loginStatus = "";
		try {

			// 客户端的请求类型
			terminalType = httpRequest.getHeader("yes.req.terminal.type");

			// When the header is absent, the attachment is explicitly set to null, so no earlier
			// value in the context stays in place.
			if (StringUtils.isNotEmpty(terminalType)) {
				ServiceContext.getContext().setAttachment("yes.req.terminal.type", terminalType);
			} else {
				ServiceContext.getContext().setAttachment("yes.req.terminal.type", null);
			}

			String uri = httpRequest.getRequestURI().replace(httpRequest.getContextPath(), "");
			// Whitelisted paths skip token, timestamp and sign checks, and the userId and openId
			// attachments are cleared.
			if (uriWhiteSet.contains(uri)) {
				isContinue = true;
				ServiceContext.getContext().setAttachment("yes.req.userId", null);
				ServiceContext.getContext().setAttachment("yes.req.openId", null);
				logger.info("可直接访问的uri = {}", uri);
				return isContinue;
			}
			
            String authToken = AuthTokenUtil.getAuthToken(httpRequest);
            
            //获取客户端的时间戳timestamp和签名sign 并根据需要进行检查验证，决定是否可以继续访问
            String timestamp = httpRequest.getHeader("Timestamp"); //请求头部携带
            String sign = httpRequest.getHeader("Sign"); //请求头部携带
            logger.info("preHandle 携带 httpRequest getHeader timestamp={}  sign={}", timestamp, sign);

			// Without a token, isContinue is still false, so the finally block answers 401 with an
			// empty loginStatus.
			if (StringUtils.isEmpty(authToken)) {
				return isContinue;
			}

            // 需根据huieryun.identity.interceptor.interface.security进行判断
            boolean verifyBool = verifyTimestampSign(authToken, timestamp, sign);
            if (!verifyBool) {
                logger.error("===========签名鉴权验证未通过，不允许访问资源============");

                return isContinue;
            }
			try {
				// If decoding throws, the exception is swallowed, and the request ends as not
				// logged in.
				LoginVo loginVo = AuthTokenUtil.decodeToken(authToken);
				if (loginVo != null) {
					boolean checkTokenBool = checkToken(loginVo.getAuthKey(), authToken);
					if (checkTokenBool) {
						// 设置相关用户信息
						isContinue = isLogin(loginVo, uri); // 存放用户
						if (isContinue) {
							// 延长缓存时间
							extendCacheTime(loginVo.getTrench(), loginVo.getAuthKey(), authToken);
						}
					}
				}
			} catch (Exception e) {
				// token解析失败按未登录处理
			}

		} catch (Exception e) {
			// Any other failure is logged. isContinue stays false, so it still ends in a 401.
			logger.error("error message",e);		
		} finally {
			logger.info("isContinue值为 {}", isContinue);
			if (!isContinue) {
				httpResponse.setStatus(Integer.valueOf(String.valueOf(HttpServletResponse.SC_UNAUTHORIZED)));
				PrintWriter out = httpResponse.getWriter();
				// The loginStatusValue placeholder is replaced. For example, loginStatus "2"
				// produces "loginStatus":"2" in the body.
				out.append(respResult.replaceAll("loginStatusValue", loginStatus));
				out.close();
			} else {
				// The keyword scan runs only for requests that were otherwise accepted. A hit
				// turns the answer into 406.
				if (checkKeyword(httpRequest)) {
					httpResponse.setStatus(HttpServletResponse.SC_NOT_ACCEPTABLE);
					PrintWriter out = httpResponse.getWriter();
					out.append(respResultKeyword);
					out.close();
					isContinue = false;
				}
			}

		}
		return isContinue;
	}

	/**
	 * 由registy判断是否需要进行签名鉴权认证 
	 * @param authToken
	 * @param timestamp
	 * @param sign
	 * @return
	 */
	private boolean verifyTimestampSign(String authToken, String timestamp, String sign) {
		
        //若不存在则不做验证
        if (registryService == null) {
            return true;
        }
        
		//存在项目自己的配置，取项目配置信息
		boolean bool = true;
		// The setting is matched case-insensitively against "timestamp", "sign" and
		// "timestampsign". An empty or unrecognised value lets the request through.
		String interfaceSecurity = registryService.get("huieryun.identity.interceptor.interface.security");
		if(StringUtils.isEmpty(interfaceSecurity)) {
			return bool;
		}
		
		interfaceSecurity = interfaceSecurity.toLowerCase();
		if("timestamp".equals(interfaceSecurity)) {
			bool = verifyTimestamp(timestamp);  //时间戳验证
			
		}else if("sign".equals(interfaceSecurity)) {
			bool = verifySign(authToken,timestamp, sign); //签名验证
			
		}else if("timestampsign".equals(interfaceSecurity)) {
			// With "timestampsign", the timestamp is checked first, and the sign is checked only
			// if the timestamp passes.
			bool = verifyTimestamp(timestamp);
			if(bool) {
				bool = verifySign(authToken,timestamp, sign);
			}
		}
		return bool;
	}

	/**
	 * 检查时间戳是否合法 0~5分钟以内是合法
	 * @param timestamp
	 * @return
	 */
	private boolean verifyTimestamp(String timestamp) {
		
		try {
			// An empty timestamp is rejected. A non-numeric one throws NumberFormatException
			// inside Long.valueOf, which the catch turns into false.
			if(!StringUtils.isNotEmpty(timestamp)) return false;
			
			Long currentTimeMillis = System.currentTimeMillis();
			// Integer division truncates toward zero. A timestamp 4 min 59 s old gives 4 and is
			// accepted, while one exactly 5 min old gives 5 and is rejected. A timestamp up to 59
			// s in the future gives 0 and is also accepted.
			Long minute = (currentTimeMillis - Long.valueOf(timestamp)) / (1000*60);
			if(minute >= 0 && minute < 5) {
				return true;
			}
			logger.info("验证时间戳是否合法minute = {} ,0~5分钟以内属于合法",minute);
		} catch (Exception e) {
			logger.error("verifyTimestamp error : ",e);
			return false;
		}
		return false;
	}

	/**
	 *  请求header里面携带sign是否能和系统生成的签名匹配
	 * @param authToken
	 * @param timestamp
	 * @param sign
	 * @return
	 */
	private boolean verifySign(String authToken, String timestamp, String sign) {
		if(StringUtils.isNotEmpty(sign) && StringUtils.isNotEmpty(authToken) && StringUtils.isNotEmpty(timestamp)) {
			// The expected sign is the MD5 code of the token followed by the timestamp, and it
			// must match the header string exactly. A missing token, timestamp or sign fails.
			String signMd5 = MD5Util.getMD5Code(authToken + timestamp);
			if(sign.equals(signMd5)) {
				return true;
			}
			logger.info("验证签名是否合法，后台生成sign:{}", signMd5);;
		}
		return false;
	}

	/**
	 * 延长缓存时间
	 * 
	 * @param trench
	 * @param key
	 * @param authToken
	 */
	private void extendCacheTime(String trench, String key, String authToken) {
		// The cache region "huieryun-identity" holds, for each authKey, the one token that is
		// currently valid.
		cacheService.setCache("huieryun-identity", key, authToken, IdentityCommUtil.getCacheValidityTime(trench));
	}

	/**
	 * 设置相关用户信息
	 * 
	 * @param loginVo
	 * @param uri
	 */
	private boolean isLogin(LoginVo loginVo, String uri) {
		boolean bool = false;
		// A null userId is turned into 0, so a null id and an id of 0 both take the no-user
		// branch.
		Long userId = loginVo.getUserId()!=null?loginVo.getUserId():0L;
		String openId = loginVo.getOpenId();
		// A real user gets the app credentials from AppEnv and every identity attachment. An
		// openId of "0" is stored as null, and a null tenantId becomes "0".
		if (userId != null && userId != 0L) {
			ServiceContext.getContext().setAppId(appEnv.getAppId());
			ServiceContext.getContext().setAppSecret(appEnv.getAppSecret());
			ServiceContext.getContext().setAttachment("yes.req.userId", userId.toString());
			ServiceContext.getContext().setAttachment("yes.req.userCode", loginVo.getUserCode());
			ServiceContext.getContext().setAttachment("yes.req.userType", loginVo.getUserType());
			ServiceContext.getContext().setAttachment("yes.req.trench", loginVo.getTrench());
			ServiceContext.getContext().setAttachment("yes.req.tenantId", loginVo.getTenantId()!=null?loginVo.getTenantId().toString():"0");
			ServiceContext.getContext().setAttachment("yes.req.openId", "0".equals(openId) ? null : openId);
			ServiceContext.getContext().setAttachment("yes.req.applicationId", String.valueOf(loginVo.getApplicationId()));
			bool = true;
			return bool;
		}
		// Without a user id, the caller passes only on paths listed for openId access. There the
		// user id and code attachments are cleared.
		if (uriWhiteSet.containsWithOpenId(uri)) {
			ServiceContext.getContext().setAttachment("yes.req.userId", null);
			ServiceContext.getContext().setAttachment("yes.req.userCode", null);
			ServiceContext.getContext().setAttachment("yes.req.userType", loginVo.getUserType());
			ServiceContext.getContext().setAttachment("yes.req.tenantId", loginVo.getTenantId()!=null?loginVo.getTenantId().toString():"0");
			ServiceContext.getContext().setAttachment("yes.req.openId", "0".equals(openId) ? null : openId);
			ServiceContext.getContext().setAttachment("yes.req.applicationId", String.valueOf(loginVo.getApplicationId()));
			bool = true;
		}

		return bool;
	}

	/**
	 * 判断是否有效
	 * 
	 * @param key
	 * @param authToken
	 * @return
	 */
	private boolean checkToken(String key, String authToken) {

		// An empty cache entry means the login has expired or never existed (status "2"). A
		// different cached token means a newer login has replaced this one (status "1").
		String authTokenCache = cacheService.getCache("huieryun-identity", key, String.class);
		if (StringUtils.isEmpty(authTokenCache)) {
			loginStatus = "2"; //登录过期或者未登录(2)
			return false;
		} else if (!authToken.equals(authTokenCache)) {
			loginStatus = "1"; //异地登录(1)
			return false;
		}

		return true;
	}

	/**
	 * 检查是否包含恶意字符
	 * 
	 * @param httpRequest
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private boolean checkKeyword(HttpServletRequest httpRequest) {
		// Every value of every parameter is scanned, and the scan stops at the first value that
		// contains a keyword.
		Map<String, String[]> map = httpRequest.getParameterMap();
		Set<Map.Entry<String, String[]>> set = map.entrySet();
		boolean checkBool = false;
		if (map != null) {
			Iterator<Map.Entry<String, String[]>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String[]> entry = it.next();
				String[] value;
				if (entry.getValue() instanceof String[]) {
					value = (String[]) entry.getValue();
					for (int i = 0; i < value.length; i++) {
						if (sqlValidate(value[i])) {
							checkBool = true;
							return checkBool;
						}
					}
				}
			}
		}
		return checkBool;
	}

	/**
	 * Entries are matched as substrings of the lowercased value, and many include spaces. For
	 * example, "a OR b" becomes "a or b", which contains " or " and is blocked, but "order" alone
	 * matches nothing.
	 */
	private static String[] sqlKeyword = { "exec ", "execute ", "insert ", "create ", "drop ", " table ", " from ",
			"grant ", " use ", "group_concat ", "column_name ", "information_schema.columns ", "table_schema ",
			"union ", " where ", "select ", "delete ", "update ", " order by ", " count( ", "chr ", "mid ", "alert ",
			"master ", "having ", "truncate ", "char ", "declare ", " or ", "like ", " '", "-- ", "' ", "(select ",
			"/*", "*/", "+ " };

	/**
	 * 关键字校验
	 * 
	 * @param param
	 * @return
	 */
	private boolean sqlValidate(String param) {
		// A null or empty value never counts as containing a keyword.
		if (StringUtils.isEmpty(param))
			return false;

		for (int i = 0; i < sqlKeyword.length; i++) {
			if (param.toLowerCase().indexOf(sqlKeyword[i]) != -1) {
				logger.error("请求被拦截======>参数中含有SQL关键字：{}", sqlKeyword[i]);
				return true;
			}
		}

		return false;
	}

}
