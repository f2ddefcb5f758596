/*
 * Forwards staff, job and menu-to-job sync requests to a remote server over PHPRPC, then reduces
 * each JSON reply to a status code string. The constructor reads the server address and
 * application id from a classpath properties file into the static InitClient fields, so it must
 * run before any sync call reads InitClient.WEBOS_SERVER. Each sync method builds a fresh client
 * proxy, calls the remote method of the same name and hands the reply to parseRespMsg, which
 * accepts only a top-level resultDesc object. A method returns the reply code as text, "1" when
 * the reply is null or the call throws, and "" when parsing the reply fails.
 */
package com.jalnovia.biframe.privilege.webosimpl;

import com.jalnovia.biframe.privilege.model.RespMsg;
import org.phprpc.PHPRPC_Client;
import com.ralsarex.bi.manage.bean.JobFuncBean;
import com.ralsarex.bi3.webosInterface.service.IWebOSMemoryFlashService;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

public class MemoryFlashServiceImpl implements IWebOSMemoryFlashService {

    public MemoryFlashServiceImpl() {
        // 读取配置文件
        java.util.Properties props = new java.util.Properties();
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // Looks first for client_conf.properties at the classpath root; the path tried next is the
        // copy packaged inside the jar.
        java.io.InputStream stream = cl.getResourceAsStream("client_conf.properties");
        if (stream == null) {
            System.out.println("没找到配置项，到jar包里面去改");
            stream = cl
                    .getResourceAsStream("com/ralsarex/bi3/loggingComponent/client/conf/client_conf.properties");
        }
        try {
            // With neither file there, or on a read IOException (swallowed), props stay empty and
            // InitClient unchanged.
            if (stream != null) {
                props.load(stream);
                stream.close();
            }
        } catch (IOException e) {

        }
        // --------------加载WEBOS_SERVER
        String s = props.getProperty("WEBOS_SERVER");
        // Missing or blank values are skipped, so an earlier value in InitClient stays; kept
        // values are trimmed, e.g. " abc " is stored as "abc".
        if (s != null && !"".equals(s.trim())) {
            InitClient.WEBOS_SERVER = s.trim();
        }
        // --------------加载APP_ID
        s = props.getProperty("APP_ID");
        if (s != null && !"".equals(s.trim())) {
            InitClient.APP_ID = s.trim();
        }
    }

    /**
     * 解析Json的回复消息
     * 
     * @param objectMapper
     * @param respJson
     * @return
     * @throws JsonParseException
     * @throws IOException
     */
    public RespMsg parseRespMsg(ObjectMapper objectMapper, String respJson)
            throws JsonParseException, IOException {
        // This changes the mapper passed in, and it only affects readValueAs below: unknown
        // properties inside resultDesc are skipped instead of failing.
        objectMapper.configure(
                com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                false);
        JsonFactory f = objectMapper.getFactory();
        JsonParser jp = f.createParser(respJson);

        jp.nextToken(); // will return JsonToken.START_OBJECT (verify?)
        RespMsg msg = new RespMsg();
        // Any top-level field other than resultDesc throws IllegalStateException, so
        // {"resultDesc":{...},"x":1} fails even though unknown properties inside ResultDesc are
        // tolerated.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String fieldname = jp.getCurrentName();
            jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
            if ("resultDesc".equals(fieldname)) {
                // readValueAs consumes the whole nested object, leaving the parser on its
                // END_OBJECT, so the next nextToken in the loop lands on the following field name
                // or the closing brace.
                com.jalnovia.biframe.privilege.model.ResultDesc rd = jp
                        .readValueAs(com.jalnovia.biframe.privilege.model.ResultDesc.class);
                msg.setResultDesc(rd);
            } else {
                throw new IllegalStateException("Unrecognized field '" + fieldname + "'!");
            }
        }
        jp.close(); // important to close both parser and underlying Reader
        return msg;
    }

    /**
     * 同步用户信息
     * 
     * @param staffIds 用户工号
     * @param alterRecord 操作类型
     * @return 操作结果
     */
    public String synStaffInfo(String staffIds, int alterRecord) {
        String result = "";
        try {

            System.out.println(InitClient.WEBOS_SERVER);
            // WEBOS_SERVER is still null here unless a constructor run found a WEBOS_SERVER
            // property.
            PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
            // The returned proxy implements the same interface as this class, so the call below is
            // sent to the remote server rather than back into this object.
            IWebOSMemoryFlashService service = (IWebOSMemoryFlashService) client
                    .useService(IWebOSMemoryFlashService.class);
            System.out.println("IWebOSMemoryFlashService");
            String value = service.synStaffInfo(staffIds, alterRecord);
            System.out.println(value);
            if (value != null) {
                try {
                    // 解析回复Json
                    RespMsg msg = parseRespMsg(new ObjectMapper(), value);
                    // If parsing throws, the exception is printed and result keeps its initial ""
                    // instead of becoming "1".
                    result = msg.getResultDesc().getCode() + "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A null reply is reported as "1", the same code the outer catch gives for a
                // failed call.
                result = "1";
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = "1";
        }
        return result;
    }

    /**
     * 方法描述 同步job
     */
    public String synJobInfo(String jobIds, int alterRecord) {
        // Same call, parse and result-code sequence as synStaffInfo, with only the remote method
        // differing.
        String result = "";
        try {
            System.out.println(InitClient.WEBOS_SERVER);
            PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
            IWebOSMemoryFlashService service = (IWebOSMemoryFlashService) client
                    .useService(IWebOSMemoryFlashService.class);
            System.out.println("IWebOSMemoryFlashService");
            String value = service.synJobInfo(jobIds, alterRecord);
            System.out.println(value);
            if (value != null) {
                try {
                    // 解析回复Json
                    RespMsg msg = parseRespMsg(new ObjectMapper(), value);
                    result = msg.getResultDesc().getCode() + "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                result = "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "1";
        }
        return result;
    }

    /**
     * 方法描述 同步功能菜单和job的关系
     */
    public String synFuncJobs(List<JobFuncBean> jobFuncs) {
        String result = "";
        try {
            System.out.println(InitClient.WEBOS_SERVER);
            PHPRPC_Client client = new PHPRPC_Client(InitClient.WEBOS_SERVER);
            IWebOSMemoryFlashService service = (IWebOSMemoryFlashService) client
                    .useService(IWebOSMemoryFlashService.class);
            System.out.println("IWebOSMemoryFlashService");
            // The whole list is passed to the remote call unchanged; a null reply gives "1" and a
            // reply that fails to parse gives "".
            String value = service.synFuncJobs(jobFuncs);
            System.out.println(value);
            if (value != null) {
                try {
                    // 解析回复Json
                    RespMsg msg = parseRespMsg(new ObjectMapper(), value);
                    result = msg.getResultDesc().getCode() + "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                result = "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "1";
        }
        return result;
    }

}
