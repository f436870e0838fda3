package common;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

/**
 * <p> File name : TupParser </p>
 * <p> Descript : 将对象转换成xml格式的字符串 </p>
 * */
public final class TupParser {
	
	/**
	 * @param value 需要转换的对象
	 * @param def 转换失败的默认值
	 * @return 转换成功的数值
	 * */
	public static int stringToInt(String value, int def) {
		// Null, empty, non-numeric or out-of-range text gives def. For example "42" gives 42,
		// while "4x" or "2147483648" gives def.
		int result = 0;
		if (null == value || value.equals("")) {
			return def;
		}
		
		try {
			result = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			result = def;
		}
		
		return result;
	}
	
	/**
	 * @param source 原始字符串
	 * @param begin 起始字符串
	 * @param end 结束字符串
	 * @param def 返回的默认值
	 * @return 截取到的值
	 * */
	public static String findStringElement(String source, String begin, String end, String def) {
		if (null == source || source.equals("")) {
			return def;
		}
		int beginIndex = source.indexOf(begin);
		// The end search starts at beginIndex, so end must follow begin. With "<a>5</a>", "<a>"
		// and "</a>", the result is "5".
		int endIndex = source.indexOf(end, beginIndex);
		if (beginIndex == -1 || endIndex == -1 || endIndex <= beginIndex) {
			return def;
		} else {
			return source.substring(beginIndex + begin.length(), endIndex);
		}
	}
	
	/**
	 * 进行转换的方法
	 * @param obj 需要转换的对象
	 * @param index 起始索引值
	 * @return 转换后的结果
	 * */
	private static String process(Object obj, int index) {
		// Uses only the fields declared on obj's own class. An index of -1 means no suffix, and
		// list elements get 0, 1, 2... appended to every tag; a String or Integer element is one
		// tag named after its list.
		StringBuilder xml = new StringBuilder();
		try {
			Field[] fields = obj.getClass().getDeclaredFields();
			String suffix = String.valueOf(index);
			if (index == -1) {
				suffix = "";
			}
			for (Field field : fields) {
				field.setAccessible(true);
				String name = getName(field.getName());
				if (field.getType() == String.class || 
						field.getType() == Integer.class) {
					xml.append("<" + name + suffix + ">");
					if(field.get(obj) != null) {
						xml.append(escape(String.valueOf(field.get(obj))));
					}
					xml.append("</" + name + suffix + ">");
				} else if (field.getType() == List.class) {
					List<?> implList = (List<?>) field.get(obj);
					if(implList != null) {
						xml.append("<" + name + suffix + "Size>");
						xml.append(String.valueOf((implList.size())));
						xml.append("</" + name + suffix + "Size>");
						Iterator<?> it = implList.iterator();
						int counter = 0;
						while (it.hasNext()) {
							Object next = it.next();
							if (next instanceof String || next instanceof Integer) {
								xml.append("<" + name + counter + ">" + escape(String.valueOf(next)) + "</" + name + counter + ">");
							} else {
								xml.append(process(next, counter));
							}
							counter++;
						}
					}
				} else {
					xml.append("<" + name + suffix + ">");
					if(field.get(obj) != null) {
						xml.append(escape(field.get(obj).toString()));
					}
					xml.append("</" + name + suffix + ">");
				}
			}
		} catch (IllegalAccessException e) {
			// On failure the stack trace is printed and the XML built so far is returned.
			e.printStackTrace();
		}
		
		return xml.toString();
	}
	
	/**
	 * Escapes the characters that would end or break an element's text.
	 * */
	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	/**
	 * 获得对象的名字
	 * */
	private static String getName(String fieldName) {
		int index = fieldName.lastIndexOf(".");
		if(index != -1) {
			return fieldName.substring(index + 1);
		}
		return fieldName;
	}
	
	/*
	 * @param obj 对象
	 * @return 转换成功的字符串
	 * */
	public static String parseToString(Object obj) {
		
		// Drops the package, e.g. "object.Conf" gives "Conf".
		String objType = getName(obj.getClass().getName());
		
		String begin = "<" + objType + ">"; 
		String data = process(obj, -1);
		String end = "</" + objType + ">";
		String xmlHead = "<tupCall>";
		String xmlTai = "</tupCall>";
		// The output shape is <tupCall><Type>fields</Type></tupCall>.
		return xmlHead + begin + data + end + xmlTai;
	}
	
}
