/*
 * Fills in display names for coded fields of returned objects. translate accepts a page, a list,
 * an Optional or a single object and walks each element with doTranslate. doTranslate uses
 * reflection on fields annotated with SysCode: it recurses into List fields and into annotated
 * non-String fields. For a field that has a sibling field with the "Name" suffix, it looks up the
 * code's description through findCodeMap and writes it into that sibling. Code maps are taken from
 * the per-call map, then Redis, then UdcService.
 */
package com.dortera.yst.core.udc;

import com.dortera.yst.common.annotation.SysCode;
import com.dortera.yst.common.base.PagingVO;
import com.dortera.yst.common.util.RedisUtils;
import com.dortera.yst.system.service.SysUdcProxyService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SysUdcProxyServiceImpl implements SysUdcProxyService {

    private static final Logger log = LoggerFactory.getLogger(SysUdcProxyServiceImpl.class);
    private UdcService udcService;
    private RedisUtils redisUtils;
    @Autowired
    public void setRedisUtils(RedisUtils redisUtils) {
        this.redisUtils = redisUtils;
    }
    @Autowired
    public void setUdcService(UdcService udcService) {
        this.udcService = udcService;
    }

    Map<String, Map<String, String>> codeMapAll = null;

    @Override
    public Object translate(Object result) {
        if (result != null) {
            try {
                boolean isTranslated = false;
                // This is a cache of code maps keyed like "codemap-sys-status". It is rebuilt on
                // every translate, including nested calls from doTranslate, and is safe to share
                // between threads.
                codeMapAll = new ConcurrentHashMap<>();//本次调用所需的udc缓存，每次调用时重置
                // For a page only its records are walked, not the page object's own fields.
                if (result instanceof PagingVO) {
                    PagingVO<?> resultList = (PagingVO<?>) result;
                    for (int i = 0; i < resultList.getRecords().size(); i++) {
                        Object oi = resultList.getRecords().get(i);
                        doTranslate(oi);
                    }
                    isTranslated = true;
                }
                if (result instanceof List) {
                    List<?> resultList = (List<?>) result;
                    for (Object o : resultList) {
                        doTranslate(o);
                    }
                    isTranslated = true;
                }
                if (result instanceof Optional) {
                    Object o = null;
                    Optional r = (Optional) result;
                    if (r.isPresent()) {
                        o = r.get();
                    }
                    if (o != null) {
                        doTranslate(o);
                        // The Optional is wrapped again around the same object, which was changed
                        // in place by doTranslate.
                        result = Optional.of(o);
                        isTranslated = true;
                    }
                }
                // An object that is none of the container types above is translated directly.
                if (!isTranslated) {
                    doTranslate(result);
                }

            } catch (Exception e) {
                e.printStackTrace();
                log.warn("UDC转义异常:{}", e.getMessage());
            }
        }
        return result;
    }

    private void doTranslate(Object oi) throws InvocationTargetException, IllegalAccessException {
        // Only fields declared on the object's own class are examined, not inherited ones.
        // Accessors are found by public "get" and "set" names, so a field without a public
        // accessor is skipped silently through NoSuchMethodException.
        Class<?> c = oi.getClass();
        Class<?>[] types = {String.class};
        List<String> fieldNames = Arrays.stream(c.getDeclaredFields()).map(Field::getName).collect(Collectors.toList());
        for (Field field : c.getDeclaredFields()) {
            // 递归遍历List
            if (field.getType() == List.class) {
                try {
                    Method m = c.getMethod("get" + StringUtils.capitalize(field.getName()));
                    List<?> listValues = (List<?>) m.invoke(oi);
                    if (listValues != null && !listValues.isEmpty()) {
                        // Reflection errors from one element are swallowed, so the remaining
                        // elements of the list are still walked.
                        listValues.forEach(lv -> {
                            try {
                                doTranslate(lv);
                            } catch (InvocationTargetException | IllegalAccessException e1) {
                            }
                        });
                    }
                } catch (NoSuchMethodException e) {
                }
            }

            //递归遍历VO类
            if (field.getType() != String.class) {
                if (field.isAnnotationPresent(SysCode.class)) {
                    try {
                        Method getter = c.getMethod("get" + StringUtils.capitalize(field.getName()));
                        Object o = getter.invoke(oi);
                        // Calling translate here replaces codeMapAll, so code maps fetched earlier
                        // in the walk are looked up again from Redis or UdcService when they are
                        // next needed.
                        translate(o);
                    } catch (NoSuchMethodException e) {
                    }
                }
            }
            //UDC转义
            if (field.isAnnotationPresent(SysCode.class) && fieldNames.contains(field.getName() + "Name")) {
                try {
                    SysCode anno = field.getAnnotation(SysCode.class);
                    String fieldMethodName = StringUtils.capitalize(field.getName());
                    Method getter = c.getMethod("get" + fieldMethodName);
                    String code = (String) getter.invoke(oi);
                    // A null code leaves the Name field unchanged.
                    if(!Objects.isNull(code)){
                        String descDesc = findCodeMap(anno.sys(), anno.mod(), code);
                        Method m = c.getMethod("set" + fieldMethodName + "Name", types);
                        m.invoke(oi, descDesc);
                    }

                } catch (NoSuchMethodException e) {
                }
            }
        }
    }


    /**
     * Resolution order is the per-call map, then Redis under the same key, then UdcService. A map
     * that is found is kept only in the per-call map and is not written back to Redis.
     */
    private String findCodeMap(String domainCode, String udcCode, String valValue) {
        String redisKey = "codemap-" + domainCode + "-" + udcCode;
        Map<String, String> codes = null;
        if (codeMapAll.containsKey(redisKey)) {
            codes = codeMapAll.get(redisKey);
        }
        if (Objects.isNull(codes)) {
            codes = (Map<String, String>) redisUtils.get(redisKey);
            if (Objects.isNull(codes)) {
                codes = udcService.getCodeMap(domainCode, udcCode);
            }
            if(!Objects.isNull(codes)){
                codeMapAll.put(redisKey, codes);
            }
        }
        // Lookup failures do not throw; a fixed fallback text is returned and written into the
        // Name field.
        if (Objects.isNull(codes)) return  "UDC未找到";
        if (!codes.containsKey(valValue)) return  "VAL未找到";
        return codes.get(valValue);
    }

}
