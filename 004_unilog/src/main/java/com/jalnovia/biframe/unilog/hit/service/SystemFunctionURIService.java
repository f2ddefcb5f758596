/*
 * Manages SystemFunctionUri records through an injected ISystemFunctionURIDao, which must be set
 * with setSystemFunctionUriDao before any call. Reads pass straight to the DAO. For writes, add
 * refuses an id that already exists, update and delete first load the stored record through
 * getRealUri, and add and update both go through validateUri, which keeps each uri and param pair
 * unique. A DaoException from the DAO is logged and rethrown as ServiceException with a localized
 * message from the logService bundle. ServiceException and ValidateException raised by the checks
 * are unchecked and pass through the DaoException handlers unchanged.
 */
package com.jalnovia.biframe.unilog.hit.service;

import com.jalnovia.biframe.exception.DaoException;
import com.jalnovia.biframe.exception.ServiceException;
import com.jalnovia.biframe.exception.ValidateException;
import com.jalnovia.biframe.privilege.ISysResourceType;
import com.jalnovia.biframe.unilog.base.othercomponent.CacheUtil;
import com.jalnovia.biframe.unilog.base.util.BeanUtils;
import com.jalnovia.biframe.unilog.base.util.UUIDGenerator;
import com.jalnovia.biframe.unilog.hit.dao.ISystemFunctionURIDao;
import com.jalnovia.biframe.unilog.model.SystemFunctionUri;
import com.jalnovia.biframe.utils.i18n.LocaleUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class SystemFunctionURIService implements ISystemFunctionURIService {
    private Logger log = Logger.getLogger(SystemFunctionURIService.class);
    /**
     * Null until setSystemFunctionUriDao is called; every method reaches it through
     * getSystemFunctionUriDao, so any call before injection ends in a NullPointerException.
     */
    ISystemFunctionURIDao systemFunctionUriDao;

    public SystemFunctionURIService() {
    }

    /**
     * @param id
     * @return SystemFunctionUri
     * @throws ServiceException
     */
    public SystemFunctionUri getSysFunctionURIById(String id) throws ServiceException {
        try {
            // A null result means no record has this id; add and getRealUri both rely on that.
            return getSystemFunctionUriDao().getSysFunctionURIById(id);
        } catch (DaoException ee) {
            log.error(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m1"), ee);
            throw new ServiceException(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m1"), ee);
        }
    }

    /**
     * @param uri
     * @return List
     * @throws ServiceException
     */
    public List<SystemFunctionUri> getSysFunctionURI(String uri) throws ServiceException {
        try {
            return getSystemFunctionUriDao().getSysFunctionURI(uri);
        } catch (DaoException ee) {
            log.error(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m2"), ee);
            throw new ServiceException(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m2"), ee);
        }
    }

    /**
     * @param newUri
     * @throws ServiceException
     */
    public void add(SystemFunctionUri newUri) throws ServiceException {
        log.debug("in addURI");
        try {
            String id;
            // With auto-generation on, a fresh hex UUID overwrites whatever id the object carried;
            // otherwise the caller's id is used and must not exist yet.
            if (newUri.isIdAutoGenerate()) {
                id = UUIDGenerator.generateHibernateHexUUID();
                newUri.setId(id);
            } else
                id = newUri.getId();
            // A DAO failure in this lookup already arrives as ServiceException with the m1
            // message, so it bypasses this method's catch and its m4 message.
            SystemFunctionUri realUri = getSysFunctionURIById(id);
            if (realUri != null) {
                throw new ServiceException(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m3"));
            }
            // Runs only after the id check; a uri and param pair already in use raises
            // ValidateException and nothing is written.
            validateUri(newUri, true);
            getSystemFunctionUriDao().add(newUri);
            log.debug("end addURI");
        } catch (DaoException ee) {
            log.error(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m4"), ee);
            throw new ServiceException(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m4"), ee);
        }
    }

    /**
     * @param mockUri
     * @throws ServiceException
     */
    public void update(SystemFunctionUri mockUri) throws ServiceException {
        log.debug("in updateUri");
        try {
            // Throws ServiceException when no record has this id, before any validation or copying
            // happens.
            SystemFunctionUri realUri = getRealUri(mockUri.getId());
            validateUri(mockUri, false);
            // The DAO update is called with the loaded instance, so mockUri reaches storage only
            // through what copyProperties moves onto realUri.
            BeanUtils.copyProperties(realUri, mockUri);
            getSystemFunctionUriDao().update(realUri);
            log.debug("end updateUri");
        } catch (DaoException ee) {
            log.error(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m5"), ee);
            throw new ServiceException(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m5"), ee);
        }
    }

    /**
     * @param mockUri
     * @param isAdd
     */
    private void validateUri(SystemFunctionUri mockUri, boolean isAdd) {
        // Finds every record that shares this uri and param; an empty result means the pair is
        // free for both add and update.
        Collection<SystemFunctionUri> uris = getUrisBy(mockUri.getUri(), mockUri.getParam());
        if (!uris.isEmpty()) {
            // On add, any match at all is a conflict.
            if (isAdd) {
                throw new ValidateException(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m6"));
            } else {
                // This reloads the record that update has already loaded through getRealUri.
                SystemFunctionUri realUri = getRealUri(mockUri.getId());
                // On update a match is allowed only when it is the single one and equals the
                // stored record of the same id: saving record A with its own unchanged pair
                // passes, while a second record B holding the same pair fails.
                if (uris.size() == 1 && uris.iterator().next().equals(realUri)) {
                } else {
                    throw new ValidateException(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m6"));
                }
            }
        }
    }

    /**
     * @param uri
     * @param param
     * @return Collection
     */
    private Collection<SystemFunctionUri> getUrisBy(String uri, String param) {
        return getSystemFunctionUriDao().getUrisBy(uri, param);
    }

    /**
     * @param mockUri
     * @throws ServiceException
     */
    public void delete(SystemFunctionUri mockUri) throws ServiceException {
        log.debug("in delete");
        try {
            // A missing id raises ServiceException from getRealUri; the delete is issued on the
            // stored instance, so mockUri only needs its id.
            SystemFunctionUri realUri = getRealUri(mockUri.getId());
            getSystemFunctionUriDao().delete(realUri);
            log.debug("end delete");
        } catch (DaoException ee) {
            log.error(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m7"), ee);
            throw new ServiceException(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m7"), ee);
        }
    }

    /**
     * @param mockUriId
     * @return SystemFunctionUri
     */
    private SystemFunctionUri getRealUri(String mockUriId) {
        // Turns a null lookup into ServiceException, so update, delete and validateUri can use the
        // result without their own null check.
        SystemFunctionUri realUri = getSysFunctionURIById(mockUriId);
        if (realUri == null) {
            throw new ServiceException(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m8"));
        }
        return realUri;
    }

    /**
     * @param uri
     * @param currPage
     * @param pageSize
     * @return Map
     * @throws ServiceException
     */
    public Map getPagedUriList(SystemFunctionUri uri, int currPage, int pageSize)
            throws ServiceException {
        try {
            // The DAO returns a map whose result entry holds the page rows; every other entry is
            // returned untouched.
            Map map = getSystemFunctionUriDao().getPagedUriList(uri, currPage, pageSize);
            List<SystemFunctionUri> resultList = (List<SystemFunctionUri>) map.get("result");
            List<SystemFunctionUri> newResultList = new ArrayList<SystemFunctionUri>();
            for (SystemFunctionUri funcUri : resultList) {
                // Each row's resource type name comes from the first cached type for its resource
                // type; a row with no cached type keeps the name it was loaded with. Example: for
                // rows of types 50 and 99 where only 50 is cached, only the first row gets a name.
                List<ISysResourceType> typeList = CacheUtil.getSysTypeByResourceType(funcUri.getResourceType());
                if(!typeList.isEmpty()) {
                    funcUri.setResourceTypeName(typeList.get(0).getResourcetypeName());
                }
                newResultList.add(funcUri);
            }
            // The filled list replaces the original under the same key, so callers read it exactly
            // as before.
            map.put("result",newResultList);
            return map;
        } catch (DaoException ee) {
            log.error(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m9"), ee);
            throw new ServiceException(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m10"), ee);
        }
    }

    /**
     * @param criteria
     * @return Collection
     * @throws ServiceException
     */
    public Collection<SystemFunctionUri> getUrisBy(SystemFunctionUri criteria) throws ServiceException {
        log.debug(" in getUrisBy");
        try {
            return getSystemFunctionUriDao().getUrisBy(criteria);
        } catch (DaoException ee) {
            log.error(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m11"), ee);
            throw new ServiceException(LocaleUtil.getLocaleMessage("logService","uniLog.java.sfus.m11"), ee);
        }
    }

    public ISystemFunctionURIDao getSystemFunctionUriDao() {
        return systemFunctionUriDao;
    }

    public void setSystemFunctionUriDao(ISystemFunctionURIDao systemFunctionUriDao) {
        this.systemFunctionUriDao = systemFunctionUriDao;
    }

}
