package com.jalnovia.biframe.privilege.base.constants;

import com.jalnovia.biframe.utils.database.jdbc.ConnectionEx;
import com.jalnovia.biframe.utils.database.jdbc.SqlcaPst;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * System parameters of the privilege component (table sys_parameters).
 */
public class PrivilegeCodes
{
    private static Log log = LogFactory.getLog(PrivilegeCodes.class);

    private PrivilegeCodes() {}

    /**
     * Whether the system parameter is switched on: its parametervalue is a number above 0, or
     * "true", "yes", "y" or "on". A missing parameter, or a failed read, is off.
     */
    public static boolean checkSysParameter(String parameterId)
    {
        SqlcaPst sqlca = null;
        try
        {
            sqlca = new SqlcaPst(new ConnectionEx());
            sqlca.setSql("select parametervalue from sys_parameters where parameterid=?");
            sqlca.setString(1, parameterId);
            sqlca.execute();
            if (!sqlca.next())
            {
                return false;
            }
            return isOn(sqlca.getString("parametervalue"));
        }
        catch (Exception e)
        {
            log.error("cannot read system parameter " + parameterId, e);
            return false;
        }
        finally
        {
            if (sqlca != null)
            {
                sqlca.closeAll();
            }
        }
    }

    private static boolean isOn(String value)
    {
        if (value == null)
        {
            return false;
        }
        String text = value.trim();
        try
        {
            return Integer.parseInt(text) > 0;
        }
        catch (NumberFormatException e)
        {
            return "true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text)
                    || "y".equalsIgnoreCase(text) || "on".equalsIgnoreCase(text);
        }
    }
}
