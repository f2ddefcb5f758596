/*
 * Checks a 4A token by building an AuthenReq XML string and sending it as the single String
 * parameter of an Apache SOAP RPC call. The reply's value is parsed as XML, and a non-empty KEY in
 * the first BODY element means failure. validateUserIsLogined gets its endpoint from
 * configureProperties and records a login audit entry for success or failure through LogInfo and
 * LogDetailUtil. login sends a similar request to a fixed endpoint and writes no audit entry. The
 * two redirect URLs are plain properties that callers read after validation.
 */
package com.jalnovia.biframe.privilege.foura.wclient.impl;

import com.jalnovia.biframe.log.LogInfo;
import com.jalnovia.biframe.privilege.base.util.LogDetailUtil;
import com.jalnovia.biframe.privilege.foura.util.ConfigureProperties;
import com.jalnovia.biframe.privilege.foura.util.FouraUtil;
import com.jalnovia.biframe.privilege.foura.wclient.IUserLoginValidateClient;
import com.jalnovia.biframe.unilog.log.publish.LogDetail;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.soap.Fault;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * <p>
 * 
 * Description:
 * </p>
 * <p>
 * <ul>
 * <li>Title: 用户从4A门户登入的验证类</li>
 * </ul>
 * </p>
 *  
 */
public class UserLoginValidateClientImpl implements IUserLoginValidateClient
{
    private String failureRedirectUrl;

    private String successRedirectUrl;

    /**
     * Must be set before validateUserIsLogined runs, because it supplies the server ip and port of
     * the endpoint.
     */
    private ConfigureProperties configureProperties;

    private Log log = LogFactory.getLog(UserLoginValidateClientImpl.class);

    /**
     * Returns false on any exception and also when KEY is non-empty. It returns true only when the
     * reply parsed with an empty or missing KEY.
     */
    public boolean validateUserIsLogined(String userID, String userTokenId)
    {
        // 调用接口 该接口中的信息是从props中读取的.
        boolean res = false;
        //该字符串是请求的信息
        String requestpara = "<AuthenReq><HEAD><CODE>1</CODE><SID>1</SID><TIMESTAMP>1</TIMESTAMP><SERVICEID>serviceId</SERVICEID></HEAD><BODY><TOKEN>"
                + escapeXml(userTokenId)
                + "</TOKEN>"
                + "<APPACCTID>"
                + escapeXml(userID)
                + "</APPACCTID>"
                + "</BODY>"
                + "</AuthenReq>";
        // The logged request string includes the token.
        log.debug("--requsetpara:" + requestpara);

        String endpoint = "http://" + configureProperties.getServerIpAndPort()
                + "/UAC1.0/servlet/rpcrouter";
        try
        {
            String ourUrn = "AppAcctSSOSoap";
            String ourMethod = "AppAcctSSOSoap";

            // 设置请求的webservice 地址.
            log.debug("--endpoint:" + endpoint);

            URL url = new URL(endpoint);
            Call c = new Call();
            c.setTargetObjectURI(ourUrn);
            c.setMethodName(ourMethod);
            c.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

            //封装参数
            Vector params = new Vector();
            // The whole request XML travels as one String argument with SOAP encoding, not as
            // separate parameters.
            params.addElement(new Parameter("ourName", String.class, requestpara, null));
            c.setParams(params);

            System.out.print("and its answer is: ");

            //调用
            Response rep = c.invoke(url, "");

            // The return value is read before the fault check, and the method carries on after a
            // fault has been printed.
            Parameter responsepara = rep.getReturnValue();

            //如果失败则打印错误
            if (rep.generatedFault())
            {
                Fault fault = rep.getFault();

                System.out.println("\nCall failed!");
                System.out.println("Code = " + fault.getFaultCode());
                System.out.println("String = " + fault.getFaultString());
            }

            log.debug(">>responsepara:" + responsepara);
            // If the call returned no value, this dereference throws, and the catch returns false
            // because res is still false.
            log.debug(">>responsepara.value:" + responsepara.getValue().toString());

            // External general and parameter entities are switched off, so the parser does not
            // fetch entities that the reply declares.
            SAXBuilder builder = new SAXBuilder(false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // getBytes uses the platform default charset, and the parser then decodes those bytes.
            ByteArrayInputStream is = new ByteArrayInputStream(responsepara.getValue().toString()
                    .getBytes());
            Document doc = builder.build(is);
            Element root = doc.getRootElement();

            //解析XML

            List<Element> bodyList = root.getChildren("BODY");
            // If there is no BODY, this throws before res is set, and the result is false with no
            // audit entry.
            Element bodyElement = bodyList.get(0);

            String key = bodyElement.getChildText("KEY");
            // Success is assumed first and reversed only by a non-empty KEY. For example,
            // <KEY></KEY> gives "" and keeps true, while <KEY>1</KEY> gives false and logs ERRDES.
            res = true;
            if (key != null && !key.equals(""))
            {
                String errdesc = bodyElement.getChildText("ERRDES");
                log.error(errdesc);
                res = false;
            }

            String clientIp = bodyElement.getChildText("CLIENTIPADDR");
            // setSessionInfoMap, setClientAddress and setOperatorID are static calls on LogInfo,
            // so they change class-level state, not logInfo itself. They must run before
            // LogDetailUtil.log for the entry to carry them.
            LogInfo.setSessionInfoMap(FouraUtil.getLogSessionInfoMap(userID));
            LogInfo logInfo = new LogInfo();
            LogInfo.setClientAddress(clientIp);
            // The log type and message start as a user login and switch to a logon failure when
            // res is false.
            String resourceType = LogDetailUtil.getLogDefineValue(LogDetail.LOGDEFINE_LOGTYPE,
                    "LOGTYPE_USERLOGIN");
            String msg = LocaleUtil.getLocaleMessage("login", "login.java.userPass4A.success");
            if (!res)
            {
                resourceType = LogDetailUtil.getLogDefineValue(LogDetail.LOGDEFINE_LOGTYPE,
                        "LOGTYPE_LOGONFAILURE");
                msg = LocaleUtil.getLocaleMessage("login", "login.java.userPass4A.fail");
            }
            logInfo.setResourceType(resourceType);
            logInfo.setOperaterType(LogDetailUtil.getLogDefineValue(LogDetail.LOGDEFINE_OPERATION,
                    "LOG_OPERATION_LOGON"));
            logInfo.setMsg(msg);
            LogInfo.setOperatorID(userID);
            logInfo.setResourceID(userID);
            logInfo.setResourceName(userID);
            LogDetailUtil.log(logInfo);
        }
        catch (Exception e)
        {
            // Exceptions are only logged. If the parse succeeded with an empty KEY but audit
            // logging then throws, the method still returns true.
            log.error("", e);
        }
        return res;

    }

    /**
     * 用户单点登录认证,参数为appAcctId 和 token.
     * 
     * @param appAcctId
     *            String
     * @param token
     *            String
     * @return boolean
     */
    public boolean login(String appAcctId, String token)
    {
        System.out.println("appAcctId = " + appAcctId);
        System.out.println("token = " + token);
        // Unlike validateUserIsLogined, this request starts with an XML declaration naming GBK and
        // sends SERVICEID 1.
        String requestpara = "<?xml version='1.0' encoding='GBK'?>"
                + "<AuthenReq><HEAD><CODE>1</CODE><SID>1</SID>"
                + "<TIMESTAMP>1</TIMESTAMP><SERVICEID>1</SERVICEID></HEAD>"
                + "<BODY><TOKEN>"
                + escapeXml(token)
                + "</TOKEN>"
                + "<APPACCTID>"
                + escapeXml(appAcctId)
                + "</APPACCTID></BODY></AuthenReq>";

        // The endpoint here is fixed, not taken from configureProperties.
        String endpoint = "http://10.1.22.205:8080/UAC1.0/servlet/rpcrouter";
        System.out.println("endpoint = " + endpoint);
        try
        {
            String ourUrn = "AppAcctSSOSoap";
            String ourMethod = "AppAcctSSOSoap";
            URL url = new URL(endpoint);
            Call c = new Call();
            c.setTargetObjectURI(ourUrn);
            c.setMethodName(ourMethod);
            c.setEncodingStyleURI("http://schemas.xmlsoap.org/soap/encoding/");

            Vector params = new Vector();
            params.addElement(new Parameter("ourName", String.class, requestpara, null));
            c.setParams(params);

            System.out.print("and its answer is: ");

            Response rep = c.invoke(url, "");

            Parameter responsepara = rep.getReturnValue();

            if (rep.generatedFault())
            {
                Fault fault = rep.getFault();

                System.out.println("\nCall failed!");
                System.out.println("Code = " + fault.getFaultCode());
                System.out.println("String = " + fault.getFaultString());
            }

            SAXBuilder builder = new SAXBuilder(false);
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            ByteArrayInputStream is = new ByteArrayInputStream(responsepara.getValue().toString()
                    .getBytes());

            // The raw reply is printed to standard output before it is parsed.
            System.out.print(responsepara.getValue().toString());

            Document doc = builder.build(is);
            Element root = doc.getRootElement();
            List<Element> bodyList = root.getChildren("BODY");
            Element bodyElement = bodyList.get(0);

            String key = bodyElement.getChildText("KEY");

            // The same KEY rule decides the result: any non-empty KEY returns false straight away.
            if (key != null && !key.equals(""))
            {
                String errdesc = bodyElement.getChildText("ERRDES");

                return false;
            }

            // The UFID from the reply is assigned only to the local parameter, so the caller's
            // value stays the same.
            String ufid = bodyElement.getChildText("UFID");
            appAcctId = ufid;
            bodyElement.getChildText("APPACCTID");

            String clientIp = bodyElement.getChildText("CLIENTIPADDR");

            return true;
        }
        catch (java.net.MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (java.rmi.RemoteException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reached only through one of the catch blocks, so every exception gives false.
        return false;
    }

    /**
     * 对拼入请求XML的值做转义
     */
    private static String escapeXml(String value)
    {
        // A null value stays null, and string concatenation then puts the text "null" into the
        // request XML.
        if (value == null)
        {
            return null;
        }
        // & is replaced first so the entities added by the later replacements are not escaped
        // again, e.g. "<" becomes "&lt;", not "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * @return Returns the failureRedirectUrl.
     */
    public String getFailureRedirectUrl()
    {
        return failureRedirectUrl;
    }

    /**
     * @param failureRedirectUrl
     *            The failureRedirectUrl to set.
     */
    public void setFailureRedirectUrl(String failureRedirectUrl)
    {
        this.failureRedirectUrl = failureRedirectUrl;
    }

    /**
     * @return Returns the successRedirectUrl.
     */
    public String getSuccessRedirectUrl()
    {
        return successRedirectUrl;
    }

    /**
     * @param successRedirectUrl
     *            The successRedirectUrl to set.
     */
    public void setSuccessRedirectUrl(String successRedirectUrl)
    {
        this.successRedirectUrl = successRedirectUrl;
    }

    /**
     * @return Returns the configureProperties.
     */
    public ConfigureProperties getConfigureProperties()
    {
        return configureProperties;
    }

    /**
     * @param configureProperties
     *            The configureProperties to set.
     */
    public void setConfigureProperties(ConfigureProperties configureProperties)
    {
        this.configureProperties = configureProperties;
    }

    //test
    public static void main(String[] args)
    {
        // Runs validation with fixed arguments. configureProperties is never set here, so the
        // endpoint build throws, the catch logs it, and the method returns false.
        UserLoginValidateClientImpl impl = new UserLoginValidateClientImpl();
        impl.validateUserIsLogined("admin", "tokenId");
    }
}
