package com.obbetia.tvpie.util;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

/**
 * 进行json数据的转换
 */
public class JsonConvertUtil {
    /**
     * json数据转换为bean类型
     *
     * @param jsonStr  数据字符串
     * @param rootType bean的类型
     * @param classMap 未使用
     * @return bean类型的响应的数据
     */
    public static Object jsonToObject(String jsonStr,
                                      Class<?> rootType,
                                      Map<String, Class<?>> classMap) {
        // The result type comes from rootType alone; classMap has no effect on parsing.
        return JSON.parseObject(jsonStr, rootType);
    }

    /**
     * json数据转换为list类型
     *
     * @param jsonStr       json数据字符串信息
     * @param objectClazz   list数据中的类型
     * @return 返回list类型的数据
     */
    public static List<?> jsonToList(String jsonStr,
                                      Class<?> objectClazz) {
        // jsonStr must hold a JSON array; each element is mapped to objectClazz.
        return JSON.parseArray(jsonStr, objectClazz);
    }


    /**
     * 将bean类型的转换为json数据
     *
     * @param obj 需要进行json转换的object信息
     * @return 转换为json数据的字符串
     */
    public static String beanToJsonStr(Object obj) {
        return JSON.toJSONString(obj);
    }
}
