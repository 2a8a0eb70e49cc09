/*
 * Static helpers for a mobile client of a web service. They turn XML response streams into model
 * objects, post sample data over HTTP, shrink images, name photo files and hash files. Almost
 * every parser first passes the stream through ReadString, which strips the string wrapper and
 * undoes entities so the escaped payload becomes markup. It then walks that markup with an
 * XmlPullParser, filling a current object on start tags and adding it to a list on its end tag.
 * Results come back as arrays with a success flag in slot 0 and data or an error text after it;
 * the only static state is the ESCAPES map.
 */
package com.example.classes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every method is static and the class reads only ESCAPES, so no call depends on another; each
 * parser builds fresh lists and a fresh XmlPullParser per call.
 */
public class MyFunction {
	/**
	 * Maps entity text to the character it stands for. Only these three entities are undone by
	 * unescapeHtml. Hashtable gives no fixed key order, so the replacement order is not defined.
	 * For input such as "&amp;lt;" the result is "<" if "&amp;" is handled first, and "&lt;"
	 * otherwise.
	 */
	static Map<String, String> ESCAPES = new Hashtable<String, String>();
	static {
		ESCAPES.put("&lt;", "<");
		ESCAPES.put("&gt;", ">");
		ESCAPES.put("&amp;", "&");
	}

	/**
	 * Copies the stream one byte at a time until read() returns -1, then decodes the bytes with
	 * the platform default charset through ByteArrayOutputStream.toString(). The stream is read to
	 * its end but not closed, so the caller keeps ownership of it. An empty stream yields "".
	 */
	public static String inputStream2String(InputStream is) throws IOException {
		int i;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		while ((i = is.read()) != -1) {
			baos.write(i);
		}
		return baos.toString();
	}

	/**
	 * Parses a form-definition response holding any number of Form blocks into three flat lists
	 * linked by generated GUIDs: each element carries its form's GUID and each option its
	 * element's GUID. The result has five slots: Boolean success, the FormInfo list, the
	 * ElementInfo list, the OptionInfo list and the error text, which stays "" on success. Parse
	 * exceptions are caught and reported through the flag, so the lists may hold whatever was
	 * built before the failure.
	 */
	public static Object[] readXmlWhenUpdateDB(InputStream xml) throws Exception {
		boolean success = true;
		String error = "";
		Object[] rst = new Object[5];

		List<FormInfo> FormInfoList = new ArrayList<FormInfo>();
		List<ElementInfo> ElementInfoList = new ArrayList<ElementInfo>();
		List<OptionInfo> OptionInfoList = new ArrayList<OptionInfo>();

		// These three cursors mark the form, element and option currently open; the tag handlers
		// below route shared tags such as Title and Name by which of them are non-null.
		FormInfo cur_fi = null;
		ElementInfo cur_ei = null;
		OptionInfo cur_oi = null;

		// ReadString sits outside the try because it handles its own exceptions. On a read failure
		// it returns a fixed Error_Result document whose Msg tag reaches the Msg branch below, so
		// a read error still ends with success false.
		String s = ReadString(xml);

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(s));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Clearing the element cursor here makes a form-level Title or Name that
					// follows go to the new form, not to an element left over from the previous
					// form.
					if (name.equals("Form")) {
						if (cur_ei != null)
							cur_ei = null;

						cur_fi = new FormInfo();
						// The GUID is made on the client with UUID.randomUUID, so parsing the same
						// response twice gives different ids for the same form.
						cur_fi.setGuid(UUID.randomUUID().toString());
					} else if (name.equals("FId")) {
						cur_fi.setFormId(parser.nextText());
					} else if (name.equals("Title")) {
						// Title goes to the open element if there is one and otherwise to the
						// form, which relies on element titles appearing between Element and its
						// end tag.
						if (cur_ei != null)
							cur_ei.setTitle(parser.nextText());
						else
							cur_fi.setTitle(parser.nextText());
					} else if (name.equals("Fkey")) {
						cur_oi.setForeignKey(parser.nextText());
					} else if (name.equals("Name")) {
						// Name is checked option first, then element, then form. An option is
						// added to OptionInfoList here, when its Name is read, not at an end tag,
						// so an Option block with no Name is never listed.
						if (cur_oi != null) {
							cur_oi.setName(parser.nextText());
							OptionInfoList.add(cur_oi);
						} else if (cur_ei != null)
							cur_ei.setXmlNodeName(parser.nextText());
						else
							cur_fi.setXmlNodeName(parser.nextText());
					} else if (name.equals("Ver")) {
						cur_fi.setVer(parser.nextText());
					} else if (name.equals("Element")) {
						// A new Element ends the previous option context, so a Name under the new
						// element is not given to the last option of the earlier element.
						if (cur_oi != null)
							cur_oi = null;
						cur_ei = new ElementInfo();
						cur_ei.setGuid(UUID.randomUUID().toString());
						cur_ei.setFormGuid(cur_fi.getGuid());
					} else if (name.equals("EId")) {
						cur_ei.setElementId(parser.nextText());
					} else if (name.equals("Type")) {
						cur_ei.setType(parser.nextText());
					} else if (name.equals("Desc")) {
						cur_ei.setDescription(parser.nextText());
					} else if (name.equals("Splitchar")) {
						cur_ei.setSplitchar(parser.nextText());
					} else if (name.equals("Option")) {
						cur_oi = new OptionInfo();
						cur_oi.setGuid(UUID.randomUUID().toString());
						cur_oi.setElementGuid(cur_ei.getGuid());
					} else if ("Msg".equals(name)) {
						success = false;
						String errorinfo = parser.nextText();
						// Both error tags use the same shortening. A text containing the
						// missing-user phrase is replaced by the re-login prompt. Otherwise a
						// 164-character text is kept whole, while a 170-character text becomes its
						// first 160 characters plus "…", 161 characters in all.
						if (errorinfo.contains("未找到对应的用户信息")) {
							error = "登录用户已失效，请重新登录！";
						} else {
							if (errorinfo.length() < 165) {
								error = errorinfo;
							} else {
								error = errorinfo.substring(0, 160) + "…";
							}
						}
					} else if ("Result".equals(name)) {
						// Result works as a status tag: "OK" leaves success untouched, and
						// anything else, including an empty Result, marks failure with the same
						// message rules as Msg.
						String returnInfo = parser.nextText();
						if (!("OK".equals(returnInfo))) {
							success = false;
							if (returnInfo.contains("未找到对应的用户信息")) {
								error = "登录用户已失效，请重新登录！";
							} else {
								if (returnInfo.length() < 165) {
									error = returnInfo;
								} else {
									error = returnInfo.substring(0, 160) + "…";
								}
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// Once the Options block closes, the option cursor is dropped so later Name
					// and Title tags fall back to the element.
					if ("Options".equals(name)) {
						if (cur_oi != null)
							cur_oi = null;
					} else if ("Element".equals(name)) {
						// Elements and forms are added only at their end tags, so a block cut
						// short by a parse error is left out of the lists.
						ElementInfoList.add(cur_ei);
						cur_ei = null;
					} else if ("Form".equals(name)) {
						FormInfoList.add(cur_fi);
						cur_fi = null;
					}
					break;
				case XmlPullParser.COMMENT:

					break;
				}
				// Branches that call nextText leave the parser on that tag's END_TAG, and this
				// next() moves past it, so the switch does not see the end tags of tags read with
				// nextText. Only container end tags such as Options, Element and Form drive the
				// list building.
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			success = false;
			error = "解析数据出现xmlpull异常！";
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
			error = "解析数据出现IO异常！";
		}

		rst[0] = success;
		rst[1] = FormInfoList;
		rst[2] = ElementInfoList;
		rst[3] = OptionInfoList;
		rst[4] = error;
		return rst;
	}

	/**
	 * Reads the stream as UTF-8 line by line and joins the lines with no separator, so line breaks
	 * inside text values are lost. Every "<string>" and "</string>" is then removed and the three
	 * entities undone, turning a wrapped, escaped payload into plain XML. For example,
	 * "<string>&lt;Result&gt;OK&lt;/Result&gt;</string>" becomes "<Result>OK</Result>".
	 */
	public static String ReadString(InputStream xml) {
		try {
			InputStreamReader reader = new InputStreamReader(xml, "UTF-8");
			BufferedReader inputSource = new BufferedReader(reader);

			String ret = "";
			while (true) {
				String line = inputSource.readLine();
				if (line == null)
					break;
				ret += line;
			}

			// 去掉<string>标签
			ret = ret.replace("<string>", "");
			ret = ret.replace("</string>", "");
			ret = unescapeHtml(ret.toString());
			return ret;
		} catch (Exception e) {
			// Any exception raised while reading is printed and replaced by a fixed Error_Result
			// document with a Msg tag, so callers receive markup they can parse instead of an
			// exception.
			e.printStackTrace();
			try {
				return "<Error_Result><Msg>处理InputStream时出现异常！</Msg></Error_Result>";
			} catch (Exception e2) {
				e.printStackTrace();
			}
		}
		return null;
	}

	static String unescapeHtml(String s) {
		for (Iterator iterator = ESCAPES.keySet().iterator(); iterator
				.hasNext();) {
			String key = (String) iterator.next();
			String val = ESCAPES.get(key);
			// replaceAll treats each key as a regular expression. The three keys contain no regex
			// metacharacters, so they match literally, and the values contain no "$" or "\", so
			// they are inserted as written.
			s = s.replaceAll(key, val);
		}
		return s;
	}

	/**
	 * Interprets a login response. Text starting with "<Error" is a failure whose message is the
	 * content of its Msg tag, found by adding 5, the length of "<Msg>", to the tag position.
	 * Anything else is success, and the whole text is stored as the code. The fixed document
	 * ReadString returns on a read failure also starts with "<Error", so such failures come back
	 * as errors.
	 */
	public static ResponseCode Login(InputStream in) {
		ResponseCode rcode = new ResponseCode();
		rcode.setSuccess(false);

		String xml = ReadString(in);
		if (xml.startsWith("<Error")) {
			String error = xml
					.substring(xml.indexOf("<Msg>") + 5, xml.indexOf("</Msg>"));
			// Messages prefixed "[Auther" keep exactly the 11 characters after the first "]"; for
			// "[Auther]abcdefghijklm" the result is "abcdefghijk". With fewer than 11 characters
			// there, substring throws StringIndexOutOfBoundsException.
			if (error.startsWith("[Auther")) {
				error = error.substring(error.indexOf("]") + 1, error.length())
						.substring(0, 11);
			} else {
				// The empty branch leaves messages under 165 characters unchanged; only longer
				// ones are cut to 160 plus "…".
				if (error.length() < 165) {
				} else {
					error = error.substring(0, 160) + "…";
				}
			}

			rcode.setError(error);
		} else {
			rcode.setSuccess(true);
			rcode.setCode(xml);
		}
		return rcode;
	}

	/**
	 * Parses a single form definition followed by its data. One FormInfo is created before any tag
	 * is read, so the document is treated as one form even without a Form start tag. Four slots
	 * come back: Boolean success, the first FormInfo or the error text, the element list and the
	 * option list. XmlPullParserException and IOException are caught inside, so those failures
	 * arrive through slot 0 rather than as thrown exceptions.
	 */
	public static Object[] getData(InputStream in)
			throws XmlPullParserException, IOException {
		Object[] rst = new Object[4];
		boolean xmldata = false;

		boolean bool_rst = true;

		ArrayList<FormInfo> FormInfoList = new ArrayList<FormInfo>();
		ArrayList<ElementInfo> ElementInfoList = new ArrayList<ElementInfo>();
		ArrayList<OptionInfo> OptionInfoList = new ArrayList<OptionInfo>();

		String error = "";
		try {
			String xml = ReadString(in);
			// A body that does not start with "<" is not treated as XML; it is returned as the
			// error text in slot 1 with empty lists and no parsing.
			if (!xml.startsWith("<")) {
				rst[0] = false;
				rst[1] = xml;
				rst[2] = ElementInfoList;
				rst[3] = OptionInfoList;
				return rst;
			}

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			FormInfo cur_fi = new FormInfo();
			cur_fi.setGuid(UUID.randomUUID().toString());
			ElementInfo cur_ei = null;
			OptionInfo cur_oi = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					// Once a 样品 start tag has been seen, the rest of the document is read in data
					// mode. Every start tag is compared with the XmlNodeName of each element
					// already listed, and the first match gets the tag's text as its value. For an
					// element named Weight, "<Weight>12</Weight>" sets that element's value to
					// "12". Definition and Msg tags are not handled in this mode, so the
					// definition must come before the data section.
					if (xmldata) {
						for (ElementInfo ei : ElementInfoList) {
							if (name.equals(ei.getXmlNodeName())) {
								ei.setValue(parser.nextText());
								break;
							}
						}
						// This break leaves the switch, not the loop, so unmatched tags in data
						// mode are skipped without error.
						break;
					}
					if (name.equals("FId")) {
						cur_fi.setFormId(parser.nextText());
					} else if (name.equals("Title")) {
						if (cur_ei != null)
							cur_ei.setTitle(parser.nextText());
						else
							cur_fi.setTitle(parser.nextText());
					} else if (name.equals("Fkey")) {
						cur_oi.setForeignKey(parser.nextText());
					} else if (name.equals("Name")) {
						if (cur_oi != null) {
							cur_oi.setName(parser.nextText());
							OptionInfoList.add(cur_oi);
						} else if (cur_ei != null)
							cur_ei.setXmlNodeName(parser.nextText());
						else
							cur_fi.setXmlNodeName(parser.nextText());
					} else if (name.equals("Ver")) {
						cur_fi.setVer(parser.nextText());
					} else if (name.equals("CurrTime")) {
						// CurrTime and Ext are read into the form here; readXmlWhenUpdateDB does
						// not handle them.
						cur_fi.setCurrTime(parser.nextText());
					} else if (name.equals("Ext")) {
						cur_fi.setExt(parser.nextText());
					} else if (name.equals("ForeignKey")) {
						// ForeignKey is a second tag name for the option's foreign key and is
						// handled exactly like Fkey.
						cur_oi.setForeignKey(parser.nextText());
					} else if (name.equals("Element")) {
						if (cur_oi != null)
							cur_oi = null;
						cur_ei = new ElementInfo();
						cur_ei.setGuid(UUID.randomUUID().toString());
						cur_ei.setFormGuid(cur_fi.getGuid());
					} else if (name.equals("EId")) {
						cur_ei.setElementId(parser.nextText());
					} else if (name.equals("Type")) {
						cur_ei.setType(parser.nextText());
					} else if (name.equals("Option")) {
						cur_oi = new OptionInfo();
						cur_oi.setGuid(UUID.randomUUID().toString());
						cur_oi.setElementGuid(cur_ei.getGuid());
					} else if (name.equals("样品")) {
						xmldata = true;
					} else if ("Msg".equals(name)) {
						bool_rst = false;
						String errorinfo = parser.nextText();
						if (errorinfo.contains("未找到对应的用户信息")) {
							error = "登录用户已失效，请重新登录！";
						} else {
							if (errorinfo.length() < 165) {
								error = errorinfo;
							} else {
								error = errorinfo.substring(0, 160) + "…";
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("Options".equals(name)) {
						if (cur_oi != null)
							cur_oi = null;
					} else if ("Element".equals(name)) {
						ElementInfoList.add(cur_ei);
						cur_ei = null;
					} else if ("Form".equals(name)) {
						FormInfoList.add(cur_fi);
						cur_fi = null;
					}
					break;
				case XmlPullParser.COMMENT:

					break;
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			bool_rst = false;
			error = "解析数据出现xmlpull异常！";
		} catch (IOException e) {
			e.printStackTrace();
			bool_rst = false;
			error = "解析数据出现IO异常！";
		}
		rst[0] = bool_rst;
		// On success slot 1 is the first form added at a Form end tag. If the document had none,
		// get(0) throws IndexOutOfBoundsException, which is not caught here.
		if (!bool_rst)
			rst[1] = error;
		else
			rst[1] = FormInfoList.get(0);
		rst[2] = ElementInfoList;
		rst[3] = OptionInfoList;
		return rst;
	}

	/**
	 * Sends a sample to one of three service methods, checked in this order. isWitness selects
	 * AuditSampleInfo with only token and sampleGuid. Otherwise an empty sampleGuid selects
	 * AddSampleInfo with the full field set, and any other sampleGuid, including null, selects
	 * EditSampleInfo with token, sampleGuid and data. The result pairs "true" or "false" with an
	 * error text that stays "" on success. The request runs on the calling thread and blocks until
	 * the server answers.
	 */
	public static String[] SavaDataServer(String address, String token,
			String projectTenderGuid, String sampleGuid, String type,
			String formId, String version, boolean isWitness, String data) {

		String[] savaResult = new String[2];

		String rst = "false";
		String error = "";
		HttpPost hp;
		String urlStr;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (isWitness) {
			urlStr = address + "/Service/MobileDeviceWebSvr.assx"
					+ "/AuditSampleInfo";
			hp = new HttpPost(urlStr);
			params.add(new BasicNameValuePair("token", token));
			params.add(new BasicNameValuePair("sampleGuid", sampleGuid));
		} else {
			if ("".equals(sampleGuid)) {
				urlStr = address + "/Service/MobileDeviceWebSvr.assx"
						+ "/AddSampleInfo";
				hp = new HttpPost(urlStr);
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("appId",
						"YOUR_APP_ID"));
				params.add(new BasicNameValuePair("projectTenderGuid",
						projectTenderGuid));
				params.add(new BasicNameValuePair("type", type));
				params.add(new BasicNameValuePair("formId", formId));
				params.add(new BasicNameValuePair("version", version));
				params.add(new BasicNameValuePair("data", data));
			} else {
				urlStr = address + "/Service/MobileDeviceWebSvr.assx"
						+ "/EditSampleInfo";
				hp = new HttpPost(urlStr);
				params.add(new BasicNameValuePair("token", token));
				params.add(new BasicNameValuePair("sampleGuid", sampleGuid));
				params.add(new BasicNameValuePair("data", data));
			}

		}
		Log.i("MyFunction->SavaDataServer", urlStr);
		try {
			hp.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// A new DefaultHttpClient is made for each call, and no timeouts are set on it here.
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(hp);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				// Success requires the body to equal "<string></string>" exactly; any other body,
				// even the same text with added whitespace, counts as failure and becomes the
				// error text.
				if ("<string></string>".equals(result)) {
					rst = "true";
				} else {
					if (result.contains("未找到对应的用户信息")) {
						error = "登录用户已失效，请重新登录！";
					} else {
						if (result.length() < 165) {
							error = result;
						} else {
							error = result.substring(0, 160) + "…";
						}
					}
					// The wrapper tags are removed after shortening. A 170-character body
					// therefore ends up as 160 characters plus "…", less the length of any wrapper
					// tags inside the kept part.
					if (error.contains("<string>"))
						error = error.replace("<string>", "");
					if (error.contains("</string>"))
						error = error.replace("</string>", "");

				}
			} else {
				// A status other than 200 is reported with its numeric code appended to the
				// message, and the body is not read.
				error = "连接服务器出错！错误码："
						+ httpResponse.getStatusLine().getStatusCode();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			error = "解析数据出现ClientProtocol异常！";
		} catch (IOException e) {
			// IO failures such as refused connections or socket timeouts get this message without
			// a printed stack trace. ClientProtocolException, a subclass, is caught separately
			// above.
			error = "解析数据出现IO异常！";
		}
		savaResult[0] = rst;
		savaResult[1] = error;
		return savaResult;
	}

	/**
	 * Sends several sample ids at once to BatchAuditSampleInfo in a single "sampleGuid" parameter,
	 * passing sampleIds through unchanged. Success detection and the returned pair match
	 * SavaDataServer.
	 */
	public static String[] BatchWitness(String address, String token,
			String sampleIds) {

		String[] savaResult = new String[2];

		String rst = "false";
		String error = "";
		HttpPost hp;
		String urlStr;
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		urlStr = address + "/Service/MobileDeviceWebSvr.assx"
				+ "/BatchAuditSampleInfo";
		hp = new HttpPost(urlStr);
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("sampleGuid", sampleIds));

		try {
			hp.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(hp);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				if ("<string></string>".equals(result)) {
					rst = "true";
				} else {
					// The error text is taken in this order: the re-login prompt, the text between
					// the Msg tags, the text between the string tags, and only then the shortened
					// raw body. The Msg and string branches do not shorten, so a long message
					// inside those tags is kept whole.
					if (result.contains("未找到对应的用户信息")) {
						error = "登录用户已失效，请重新登录！";
					} else if (result.contains("<Msg>")) {
						error = result.substring(result.indexOf("<Msg>") + 5,
								result.indexOf("</Msg>"));
					} else if (result.contains("<string>")) {
						error = result.substring(result.indexOf("<string>")
								+ "<string>".length(),
								result.indexOf("</string>"));
					} else {
						if (result.length() < 165) {
							error = result;
						} else {
							error = result.substring(0, 160) + "…";
						}
					}
					if (error.contains("<string>"))
						error = error.replace("<string>", "");
					if (error.contains("</string>"))
						error = error.replace("</string>", "");

				}
			} else {
				error = "连接服务器出错！错误码："
						+ httpResponse.getStatusLine().getStatusCode();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			error = "解析数据出现ClientProtocol异常！";
		} catch (IOException e) {
			error = "解析数据出现IO异常！";
		}
		savaResult[0] = rst;
		savaResult[1] = error;
		return savaResult;
	}

	/**
	 * Treats a delete response as failed only when it starts with "<Error". The error text is the
	 * whole response shortened by the usual rule, not the Msg contents. On success slot 1 stays
	 * null, not "".
	 */
	public static String[] DeleteSample(InputStream in) {
		String[] rst = new String[2];

		String xml = ReadString(in);
		if (xml.startsWith("<Error")) {
			rst[0] = "false";
			String error;
			if (xml.contains("未找到对应的用户信息")) {
				error = "登录用户已失效，请重新登录！";
			} else {
				if (xml.length() < 165) {
					error = xml;
				} else {
					error = xml.substring(0, 160) + "…";
				}
			}

			rst[1] = error;
		} else {
			rst[0] = "true";
		}
		return rst;
	}

	/**
	 * Builds one Rights per Permiss block. The first object is created before parsing, and each
	 * Permiss end tag adds the current object and clears it, so the next Permiss start makes a
	 * fresh one. Slot 1 holds the list on success and the error text otherwise.
	 */
	public static Object[] GetRights(InputStream in) {
		Object[] rst = new Object[2];

		boolean isOk = true;
		String error = "";
		List<Rights> RightList = new ArrayList<Rights>();

		try {
			String xml = ReadString(in);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			Rights right = new Rights();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("Permiss".equals(name)) {
						if (right == null)
							right = new Rights();
					} else if ("RightName".equals(name)) {
						right.setRightName(parser.nextText());
					} else if ("Display".equals(name)) {
						right.setDisplay(parser.nextText());
					} else if ("Type".equals(name)) {
						right.setType(parser.nextText());
					} else if ("Url".equals(name)) {
						right.setUIrl(parser.nextText());
					} else if ("ImageUrl".equals(name)) {
						right.setImageUrl(parser.nextText());
					} else if ("Result".equals(name)) {
						if (!("OK".equals(parser.nextText()))) {
							isOk = false;
							// The offset 8 is the length of "<Result>". Only the text between the
							// Result tags is tested for the missing-user phrase, while the
							// fallback error is the whole response, shortened.
							String str_xml = xml.substring(xml
									.indexOf("<Result>") + 8, xml
									.indexOf("</Result>"));
							if (str_xml.contains("未找到对应的用户信息")) {
								error = "登录用户已失效，请重新登录！";
							} else {
								if (xml.length() < 165) {
									error = xml;
								} else {
									error = xml.substring(0, 160) + "…";
								}
							}
						}
					} else if ("Error_Result".equals(name)) {
						// An Error_Result tag marks failure on its own, without any Result tag.
						isOk = false;
						if (xml.contains("未找到对应的用户信息")) {
							error = "登录用户已失效，请重新登录！";
						} else {
							if (xml.length() < 165) {
								error = xml;
							} else {
								error = xml.substring(0, 160) + "…";
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("Permiss".equals(name)) {
						RightList.add(right);
						right = null;
					}
					break;
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现xmlpull异常！";
		} catch (IOException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现IO异常！";
		}
		rst[0] = isOk;
		if (isOk) {
			rst[1] = RightList;
		} else {
			rst[1] = error;
		}
		return rst;
	}

	/**
	 * Flat project list parser: one ProjectInfo per BidProject, using the same create-on-start and
	 * add-on-end pattern as GetRights.
	 */
	public static Object[] getProjectListOld(InputStream in) {
		Object[] rst = new Object[2];

		boolean isOk = true;
		String error = "";
		List<ProjectInfo> ProList = new ArrayList<ProjectInfo>();

		try {
			String xml = ReadString(in);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			ProjectInfo pro = new ProjectInfo();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("BidProject".equals(name)) {
						if (pro == null)
							pro = new ProjectInfo();
					} else if ("Code".equals(name)) {
						pro.setId(parser.nextText());
					} else if ("Name".equals(name)) {
						pro.setProjectName(parser.nextText());
					} else if ("Type".equals(name)) {
						pro.setType(parser.nextText());
					} else if ("Roles".equals(name)) {
						pro.setRoles(parser.nextText());
					} else if ("Result".equals(name)) {
						if (!("OK".equals(parser.nextText()))) {
							isOk = false;
							error = parser.nextText();
						}
					} else if ("Error_Result".equals(name)) {
						isOk = false;
						// An Error_Result yields a fixed generic message instead of the server's
						// text.
						error = "获取数据出错！";
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("BidProject".equals(name)) {
						ProList.add(pro);
						pro = null;
					}
					break;
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现xmlpull异常！";
		} catch (IOException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现IO异常！";
		}
		rst[0] = isOk;
		if (isOk) {
			rst[1] = ProList;
		} else {
			rst[1] = error;
		}
		return rst;
	}

	/**
	 * Parses projects with nested child projects into a parent list and a matching list of child
	 * lists, so childList index i holds the children of ProList index i. Child fields use
	 * Child-prefixed tag names because the parent is still open while its children are read, and
	 * shared names would overwrite the parent. The slots are Boolean success, the parents or the
	 * error text, and the child lists, which stay null on failure.
	 */
	public static Object[] getProjectList(InputStream in) {
		Object[] rst = new Object[3];

		boolean isOk = true;
		String error = "";
		List<ProjectInfo> ProList = new ArrayList<ProjectInfo>();
		List<ProjectInfo> Pro_ChildList = new ArrayList<ProjectInfo>();
		List<List<ProjectInfo>> childList = new ArrayList<List<ProjectInfo>>();

		try {
			String xml = ReadString(in);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			ProjectInfo pro = new ProjectInfo();
			ProjectInfo pro_Child = new ProjectInfo();

			// haveGetChilded records whether the current parent already gave its child list at a
			// BidProjects end tag. If it did not, the parent's end tag adds an entry so both lists
			// keep the same length. That entry is the empty list made at the start while no
			// BidProjects block has been read, and null afterwards, since Pro_ChildList is cleared
			// there.
			boolean haveGetChilded = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("BidProject".equals(name)) {
						if (pro == null)
							pro = new ProjectInfo();
						haveGetChilded = false;
					} else if ("ChildBidProject".equals(name)) {
						if (pro_Child == null)
							pro_Child = new ProjectInfo();
					} else if ("BidProjects".equals(name)) {
						Pro_ChildList = new ArrayList<ProjectInfo>();
					} else if ("Code".equals(name)) {
						pro.setId(parser.nextText());
					} else if ("ChildCode".equals(name)) {
						pro_Child.setId(parser.nextText());
					} else if ("Name".equals(name)) {
						pro.setProjectName(parser.nextText());
					} else if ("ChildName".equals(name)) {
						pro_Child.setProjectName(parser.nextText());
					} else if ("Type".equals(name)) {
						pro.setType(parser.nextText());
					} else if ("ChildType".equals(name)) {
						pro_Child.setType(parser.nextText());
					} else if ("Roles".equals(name)) {
						pro.setRoles(parser.nextText());
					} else if ("ChildRoles".equals(name)) {
						pro_Child.setRoles(parser.nextText());
					} else if ("Counts".equals(name)) {
						// Counts belongs to the parent, ChildCounts to a child, and ChildCount is
						// the parent's number of children. Integer.parseInt throws
						// NumberFormatException on empty or non-numeric text, which is not one of
						// the two exceptions caught below and so leaves the method.
						pro.setUnWitnessedSamplsCount(Integer
								.parseInt(parser.nextText()));
					} else if ("ChildCounts".equals(name)) {
						pro_Child.setUnWitnessedSamplsCount(Integer
								.parseInt(parser.nextText()));
					} else if ("ChildCount".equals(name)) {
						pro.setChildProjectCount(Integer.parseInt(parser
								.nextText()));
					} else if ("Result".equals(name)) {
						if (!("OK".equals(parser.nextText()))) {
							isOk = false;
							error = xml.substring(xml.indexOf("<Result>") + 8,
									xml.indexOf("</Result>"));
							if (error.contains("未找到对应的用户信息")) {
								error = "登录用户已失效，请重新登录！";
							} else {
								if (xml.length() < 165) {
									error = xml;
								} else {
									error = xml.substring(0, 160) + "…";
								}
							}
						}
					} else if ("Error_Result".equals(name)) {
						isOk = false;
						if (xml.contains("未找到对应的用户信息")) {
							error = "登录用户已失效，请重新登录！";
						} else {
							if (xml.length() < 165) {
								error = xml;
							} else {
								error = xml.substring(0, 160) + "…";
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("BidProject".equals(name)) {
						// The parent is added before the flag check, so each parent and its
						// child-list entry land at the same index.
						ProList.add(pro);
						if (!haveGetChilded)
							childList.add(Pro_ChildList);
						pro = null;
					} else if ("ChildBidProject".equals(name)) {
						Pro_ChildList.add(pro_Child);
						pro_Child = null;
					} else if ("BidProjects".equals(name)) {
						childList.add(Pro_ChildList);
						haveGetChilded = true;
						Pro_ChildList = null;
					}
					break;
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现xmlpull异常！";
		} catch (IOException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现IO异常！";
		}
		rst[0] = isOk;
		if (isOk) {
			rst[1] = ProList;
			rst[2] = childList;
		} else {
			rst[1] = error;
		}
		return rst;
	}

	/**
	 * Builds a two-level material tree, tracking MatCateInfo depth in childlevel. Depth 2 fills
	 * mn_child and adds it to mn_children at its end tag; any other depth fills mn. Depth 1's end
	 * tag attaches mn_children and adds mn to the result. For
	 * "<MatCateInfo><Guid>a</Guid><Childs><MatCateInfo><Guid>b</Guid></MatCateInfo></Childs></MatCateInfo>"
	 * the depth goes 1, 2, back to 1, then 0, giving node a with children [b].
	 */
	public static Object[] getMaterialType(InputStream in) {
		Object[] rst = new Object[2];

		boolean isOk = true;
		String error = "";
		List<MaterialNode> mns = new ArrayList<MaterialNode>();

		try {
			String xml = ReadString(in);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			MaterialNode mn = null;
			MaterialNode mn_child = null;
			List<MaterialNode> mn_children = null;
			int childlevel = 0;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("MatCateInfo".equals(name)) {
						childlevel++;
						if (childlevel == 2) {
							mn_child = new MaterialNode();
						} else {
							mn = new MaterialNode();
						}
					} else if ("Guid".equals(name)) {
						if (childlevel == 2) {
							mn_child.setID(parser.nextText());
						} else {
							mn.setID(parser.nextText());
						}
					} else if ("Name".equals(name)) {
						if (childlevel == 2) {
							mn_child.setName(parser.nextText());
						} else {
							mn.setName(parser.nextText());
						}
					} else if ("Childs".equals(name)) {
						// A Childs tag at the top level starts a new child list. A top node
						// without Childs gets null as its children, since mn_children is cleared
						// after each top node.
						if (childlevel != 2) {
							mn_children = new ArrayList<MaterialNode>();
						}
					} else if ("Result".equals(name)) {
						if (!("OK".equals(parser.nextText()))) {
							isOk = false;
							error = xml.substring(xml.indexOf("<Result>") + 8,
									xml.indexOf("</Result>"));
							if (error.contains("未找到对应的用户信息")) {
								error = "登录用户已失效，请重新登录！";
							} else {
								if (xml.length() < 165) {
									error = xml;
								} else {
									error = xml.substring(0, 160) + "…";
								}
							}
						}
					} else if ("Error_Result".equals(name)) {
						isOk = false;
						if (xml.contains("未找到对应的用户信息")) {
							error = "登录用户已失效，请重新登录！";
						} else {
							if (xml.length() < 165) {
								error = xml;
							} else {
								error = xml.substring(0, 160) + "…";
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("MatCateInfo".equals(name)) {
						if (childlevel == 2) {
							mn_children.add(mn_child);
						} else if (childlevel == 1) {
							mn.setChild(mn_children);
							mn_children = null;
							mns.add(mn);
						}
						// The depth is lowered only after the node is handled, so the checks above
						// see the level of the tag being closed.
						childlevel--;
					}
					break;
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现xmlpull异常！";
		} catch (IOException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现IO异常！";
		}
		rst[0] = isOk;
		if (isOk) {
			rst[1] = mns;
		} else {
			rst[1] = error;
		}
		return rst;
	}

	/**
	 * One Sample per SampleSummary: a new object starts at each SampleSummary tag and is added at
	 * its end tag. Slot 1 holds the list or the error text.
	 */
	public static Object[] getSampleList(InputStream in) {
		Object[] rst = new Object[2];

		boolean isOk = true;
		String error = "";
		List<Sample> samps = new ArrayList<Sample>();

		try {
			String xml = ReadString(in);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			Sample sam = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("SampleSummary".equals(name)) {
						sam = new Sample();
					} else if ("Guid".equals(name)) {
						sam.setSampleId(parser.nextText());
					} else if ("Name".equals(name)) {
						sam.setSampleName(parser.nextText());
					} else if ("Number".equals(name)) {
						sam.setNumber(parser.nextText());
					} else if ("ProjectPart".equals(name)) {
						sam.setWork(parser.nextText());
					} else if ("CreateDate".equals(name)) {
						sam.setTime(parser.nextText());
					} else if ("CreateOper".equals(name)) {
						sam.setSampler(parser.nextText());
					} else if ("Witness".equals(name)) {
						sam.setWitnesser(parser.nextText());
					} else if ("WitnessDate".equals(name)) {
						sam.setWitnessTime(parser.nextText());
					} else if ("State".equals(name)) {
						sam.setState(parser.nextText());
					} else if ("Result".equals(name)) {
						if (!("OK".equals(parser.nextText()))) {
							isOk = false;
							String str_xml = xml.substring(xml
									.indexOf("<Result>") + 8, xml
									.indexOf("</Result>"));
							if (str_xml.contains("未找到对应的用户信息")) {
								error = "登录用户已失效，请重新登录！";
							} else {
								if (xml.length() < 165) {
									error = xml;
								} else {
									error = xml.substring(0, 160) + "…";
								}
							}
						}
					} else if ("Error_Result".equals(name)) {
						isOk = false;
						if (xml.contains("未找到对应的用户信息")) {
							error = "登录用户已失效，请重新登录！";
						} else {
							if (xml.length() < 165) {
								error = xml;
							} else {
								error = xml.substring(0, 160) + "…";
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("SampleSummary".equals(name)) {
						samps.add(sam);
					}
					break;
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现xmlpull异常！";
		} catch (IOException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现IO异常！";
		}
		rst[0] = isOk;
		if (isOk) {
			rst[1] = samps;
		} else {
			rst[1] = error;
		}
		return rst;
	}

	/**
	 * Does not inspect the response. Success is set to false and the whole unwrapped body is
	 * stored as the error, so the caller has to read that text to learn the outcome.
	 */
	public static ResponseCode ValidSuperviseCode(InputStream in) {
		String xml = ReadString(in);
		ResponseCode rc = new ResponseCode();

		rc.setSuccess(false);
		rc.setError(xml);
		return rc;
	}

	/**
	 * 压缩图片（质量压缩）
	 * 
	 * @param path
	 */
	public static Bitmap compressImage(String path) {
		// Decodes the file at full size, encodes it as JPEG at quality 80 into memory and decodes
		// that back. The result keeps the original dimensions and only gains JPEG loss.
		// BitmapFactory.decodeFile returns null for a missing or undecodable file, and the
		// compress call on null then throws NullPointerException.
		Bitmap image = BitmapFactory.decodeFile(path);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		// reset drops the quality-100 output written just above, so only the quality-80 bytes are
		// decoded.
		baos.reset();
		image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		return BitmapFactory.decodeStream(isBm, null, null);
	}

	/**
	 * Reads one inspection sheet and returns six labelled lines for display, each in the form
	 * "label：value". A body not starting with "<" is returned as the error text without parsing.
	 * The sheet tag itself needs no handling, since every field is written straight onto the
	 * single InspectSheet.
	 */
	public static Object[] getSheet(InputStream in) {
		Object[] rst = new Object[2];

		boolean isOk = true;
		String error = "";
		InspectSheet is = new InspectSheet();
		List<String> list = new ArrayList<String>();

		try {
			String xml = ReadString(in);
			if (!xml.startsWith("<")) {
				rst[0] = false;
				rst[1] = xml;
				return rst;
			}

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String name;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if ("送检单".equals(name)) {
					} else if ("送检编号".equals(name)) {
						is.setSheetNum(parser.nextText());
					} else if ("送检单类型".equals(name)) {
						is.setSheetType(parser.nextText());
					} else if ("工程名称".equals(name)) {
						is.setProjectName(parser.nextText());
					} else if ("检测性质".equals(name)) {
						is.setDetectionProperty(parser.nextText());
					} else if ("检测机构".equals(name)) {
						is.setDetectionUnit(parser.nextText());
					} else if ("组数".equals(name)) {
						is.setNumber(parser.nextText());
					} else if ("是否复检".equals(name)) {
						is.setIsReview(parser.nextText());
					} else if ("见证员".equals(name)) {
						is.setWitnesser(parser.nextText());
					} else if ("见证单位".equals(name)) {
						is.setWitnesserUnit(parser.nextText());
					} else if ("进场数量".equals(name)) {
						is.setComeInNumber(parser.nextText());
					} else if ("送检单位名称".equals(name)) {
						is.setInspectUnit(parser.nextText());
					} else if ("送检日期".equals(name)) {
						is.setSendDate(parser.nextText());
					} else if ("送样人".equals(name)) {
						is.setSendPerson(parser.nextText());
					} else if ("Result".equals(name)) {
						if (!("OK".equals(parser.nextText()))) {
							isOk = false;
							String str_xml = xml.substring(xml
									.indexOf("<Result>") + 8, xml
									.indexOf("</Result>"));
							if (str_xml.contains("未找到对应的用户信息")) {
								error = "登录用户已失效，请重新登录！";
							} else {
								if (xml.length() < 165) {
									error = xml;
								} else {
									error = xml.substring(0, 160) + "…";
								}
							}
						}
					} else if ("Error_Result".equals(name)) {
						isOk = false;
						if (xml.contains("未找到对应的用户信息")) {
							error = "登录用户已失效，请重新登录！";
						} else {
							if (xml.length() < 165) {
								error = xml;
							} else {
								error = xml.substring(0, 160) + "…";
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("送检单".equals(name)) {
					}
					break;
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现xmlpull异常！";
		} catch (IOException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现IO异常！";
		}
		rst[0] = isOk;

		// String concatenation turns a null field into the text "null". The list is built even
		// after a failure but is only returned when isOk holds.
		list.add("工程名称：" + is.getProjectName());
		list.add("送检单编号：" + is.getSheetNum());
		list.add("送检单类型：" + is.getSheetType());
		list.add("检验类别：" + is.getDetectionProperty());
		list.add("送样人：" + is.getSendPerson());
		list.add("委托单位：" + is.getInspectUnit());

		if (isOk) {
			rst[1] = list;
		} else {
			rst[1] = error;
		}
		return rst;
	}

	/**
	 * Works like getData, but the data section after 样品 also fills an InspectSheet. After parsing,
	 * slot 3 holds that sheet, but the early non-XML return puts the option list there instead, so
	 * callers must check slot 0 before casting slot 3. Options are still collected during parsing
	 * but are not returned.
	 */
	public static Object[] getAllSampleData(InputStream in)
			throws XmlPullParserException, IOException {
		Object[] rst = new Object[4];
		boolean xmldata = false;

		boolean bool_rst = true;

		List<FormInfo> FormInfoList = new ArrayList<FormInfo>();
		List<ElementInfo> ElementInfoList = new ArrayList<ElementInfo>();
		List<OptionInfo> OptionInfoList = new ArrayList<OptionInfo>();

		InspectSheet is = new InspectSheet();

		String error = "";
		try {
			String xml = ReadString(in);
			if (!xml.startsWith("<")) {
				rst[0] = false;
				rst[1] = xml;
				rst[2] = ElementInfoList;
				rst[3] = OptionInfoList;
				return rst;
			}

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			FormInfo cur_fi = new FormInfo();
			cur_fi.setGuid(UUID.randomUUID().toString());
			ElementInfo cur_ei = null;
			OptionInfo cur_oi = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (xmldata) {
						// Sheet field tags are matched before element names, so an element whose
						// XmlNodeName equals one of these tag names never receives a value.
						if ("送检单编号".equals(name)) {
							is.setSheetNum(parser.nextText());
						} else if ("送检单类型".equals(name)) {
							is.setSheetType(parser.nextText());
						} else if ("监管码".equals(name)) {
							is.setSuperviseCode(parser.nextText());
						} else if ("工程名称".equals(name)) {
							is.setProjectName(parser.nextText());
						} else if ("检测性质".equals(name)) {
							is.setDetectionProperty(parser.nextText());
						} else if ("检测机构".equals(name)) {
							is.setDetectionUnit(parser.nextText());
						} else if ("组数".equals(name)) {
							is.setNumber(parser.nextText());
						} else if ("是否复检".equals(name)) {
							is.setIsReview(parser.nextText());
						} else if ("见证员".equals(name)) {
							is.setWitnesser(parser.nextText());
						} else if ("见证单位".equals(name)) {
							is.setWitnesserUnit(parser.nextText());
						} else if ("进场数量".equals(name)) {
							is.setComeInNumber(parser.nextText());
						} else if ("委托单位".equals(name)) {
							is.setInspectUnit(parser.nextText());
						} else if ("送检日期".equals(name)) {
							is.setSendDate(parser.nextText());
						} else if ("送样人".equals(name)) {
							is.setSendPerson(parser.nextText());
						} else {
							for (ElementInfo ei : ElementInfoList) {
								if (name.equals(ei.getXmlNodeName())) {
									ei.setValue(parser.nextText());
									break;
								}
							}
						}
						break;
					}
					if (name.equals("FId")) {
						cur_fi.setFormId(parser.nextText());
					} else if (name.equals("Title")) {
						if (cur_ei != null)
							cur_ei.setTitle(parser.nextText());
						else
							cur_fi.setTitle(parser.nextText());
					} else if (name.equals("Fkey")) {
						cur_oi.setForeignKey(parser.nextText());
					} else if (name.equals("Name")) {
						if (cur_oi != null) {
							cur_oi.setName(parser.nextText());
							OptionInfoList.add(cur_oi);
						} else if (cur_ei != null)
							cur_ei.setXmlNodeName(parser.nextText());
						else
							cur_fi.setXmlNodeName(parser.nextText());
					} else if (name.equals("Ver")) {
						cur_fi.setVer(parser.nextText());
					} else if (name.equals("ForeignKey")) {
						cur_oi.setForeignKey(parser.nextText());
					} else if (name.equals("Element")) {
						if (cur_oi != null)
							cur_oi = null;
						cur_ei = new ElementInfo();
						cur_ei.setGuid(UUID.randomUUID().toString());
						cur_ei.setFormGuid(cur_fi.getGuid());
					} else if (name.equals("EId")) {
						cur_ei.setElementId(parser.nextText());
					} else if (name.equals("Type")) {
						cur_ei.setType(parser.nextText());
					} else if (name.equals("Option")) {
						cur_oi = new OptionInfo();
						cur_oi.setGuid(UUID.randomUUID().toString());
						cur_oi.setElementGuid(cur_ei.getGuid());
					} else if (name.equals("样品")) {
						xmldata = true;
					} else if ("Msg".equals(name)) {
						bool_rst = false;
						String errorinfo = parser.nextText();
						if (errorinfo.contains("未找到对应的用户信息")) {
							error = "登录用户已失效，请重新登录！";
						} else {
							if (errorinfo.length() < 165) {
								error = errorinfo;
							} else {
								error = errorinfo.substring(0, 160) + "…";
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("Options".equals(name)) {
						if (cur_oi != null)
							cur_oi = null;
					} else if ("Element".equals(name)) {
						ElementInfoList.add(cur_ei);
						cur_ei = null;
					} else if ("Form".equals(name)) {
						FormInfoList.add(cur_fi);
						cur_fi = null;
					}
					break;
				case XmlPullParser.COMMENT:

					break;
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			bool_rst = false;
			error = "解析数据出现xmlpull异常！";
		} catch (IOException e) {
			e.printStackTrace();
			bool_rst = false;
			error = "解析数据出现IO异常！";
		}
		rst[0] = bool_rst;
		if (!bool_rst)
			rst[1] = error;
		else
			rst[1] = FormInfoList.get(0);
		rst[2] = ElementInfoList;
		rst[3] = is;
		return rst;
	}

	/**
	 * One Device per SecurityDevice, added at its end tag. State is parsed with Integer.parseInt,
	 * which throws NumberFormatException on empty or non-numeric text; that exception is not
	 * caught here.
	 */
	public static Object[] getDevices(InputStream in) {
		Object[] rst = new Object[2];

		boolean isOk = true;
		String error = "";
		List<Device> devs = new ArrayList<Device>();

		try {
			String xml = ReadString(in);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			Device dev = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("SecurityDevice".equals(name)) {
						dev = new Device();
					} else if ("Guid".equals(name)) {
						dev.setGuid(parser.nextText());
					} else if ("SafetyRecord".equals(name)) {
						dev.setSafetyRecord(parser.nextText());
					} else if ("PropertyRecord".equals(name)) {
						dev.setPropertyRecord(parser.nextText());
					} else if ("DeviceTypeCode".equals(name)) {
						dev.setDeviceTypeCode(parser.nextText());
					} else if ("DeviceType".equals(name)) {
						dev.setDeviceType(parser.nextText());
					} else if ("InstallUnit".equals(name)) {
						dev.setInstallUnit(parser.nextText());
					} else if ("CommissionUnit".equals(name)) {
						dev.setCommissionUnit(parser.nextText());
					} else if ("InspectionType".equals(name)) {
						dev.setInspectionType(parser.nextText());
					} else if ("InspectionTypeCode".equals(name)) {
						dev.setInspectionTypeCode(parser.nextText());
					} else if ("ProjectName".equals(name)) {
						dev.setProjectName(parser.nextText());
					} else if ("State".equals(name)) {
						dev.setState(Integer.parseInt(parser.nextText()));
					} else if ("AuditMan".equals(name)) {
						dev.setAuditMan(parser.nextText());
					} else if ("CreateDate".equals(name)) {
						dev.setCreateDate(parser.nextText());
					} else if ("AuditManGuid".equals(name)) {
						dev.setAuditManGuid(parser.nextText());
					} else if ("Creator".equals(name)) {
						dev.setCreator(parser.nextText());
					} else if ("CreatorGuid".equals(name)) {
						dev.setCreatorGuid(parser.nextText());
					} else if ("CompanyGuid".equals(name)) {
						dev.setCompanyGuid(parser.nextText());
					} else if ("ConstructAddress".equals(name)) {
						dev.setConstructAddress(parser.nextText());
					} else if ("Result".equals(name)) {
						if (!("OK".equals(parser.nextText()))) {
							isOk = false;
							String str_xml = xml.substring(xml
									.indexOf("<Result>") + 8, xml
									.indexOf("</Result>"));
							if (str_xml.contains("未找到对应的用户信息")) {
								error = "登录用户已失效，请重新登录！";
							} else {
								if (xml.length() < 165) {
									error = xml;
								} else {
									error = xml.substring(0, 160) + "…";
								}
							}
						}
					} else if ("Error_Result".equals(name)) {
						isOk = false;
						if (xml.contains("未找到对应的用户信息")) {
							error = "登录用户已失效，请重新登录！";
						} else {
							if (xml.length() < 165) {
								error = xml;
							} else {
								error = xml.substring(0, 160) + "…";
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("SecurityDevice".equals(name)) {
						devs.add(dev);
					}
					break;
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现xmlpull异常！";
		} catch (IOException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现IO异常！";
		}
		rst[0] = isOk;
		if (isOk) {
			rst[1] = devs;
		} else {
			rst[1] = error;
		}
		return rst;
	}

	/**
	 * Once the first SecurityDevicePosition has started, loc stays set, so every later start tag
	 * goes to the location branch and only Guid, PositionName and CreateDate take effect. Result
	 * and Error_Result are examined only before that first position. Each position end tag adds
	 * the current loc.
	 */
	public static Object[] getLocations(InputStream in) {
		Object[] rst = new Object[2];

		boolean isOk = true;
		String error = "";
		List<Location> locs = new ArrayList<Location>();

		try {
			String xml = ReadString(in);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));
			int eventType = parser.getEventType();
			Location loc = null;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if ("SecurityDevicePosition".equals(name)) {
						loc = new Location();
					}
					if (loc != null) {
						if ("Guid".equals(name)) {
							loc.setGuid(parser.nextText());
						} else if ("PositionName".equals(name)) {
							loc.setLocationName(parser.nextText());
						} else if ("CreateDate".equals(name)) {
							loc.setCreateDate(parser.nextText());
						}
					} else if ("Result".equals(name)) {
						if (!("OK".equals(parser.nextText()))) {
							isOk = false;
							String str_xml = xml.substring(xml
									.indexOf("<Result>") + 8, xml
									.indexOf("</Result>"));
							if (str_xml.contains("未找到对应的用户信息")) {
								error = "登录用户已失效，请重新登录！";
							} else {
								if (xml.length() < 165) {
									error = xml;
								} else {
									error = xml.substring(0, 160) + "…";
								}
							}
						}
					} else if ("Error_Result".equals(name)) {
						isOk = false;
						if (xml.contains("未找到对应的用户信息")) {
							error = "登录用户已失效，请重新登录！";
						} else {
							if (xml.length() < 165) {
								error = xml;
							} else {
								error = xml.substring(0, 160) + "…";
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if ("SecurityDevicePosition".equals(name)) {
						if (loc != null) {
							locs.add(loc);
						}
					}
					break;
				}

				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现xmlpull异常！";
		} catch (IOException e) {
			e.printStackTrace();
			isOk = false;
			error = "解析数据出现IO异常！";
		}
		rst[0] = isOk;
		if (isOk) {
			rst[1] = locs;
		} else {
			rst[1] = error;
		}
		return rst;
	}

	/**
	 * Requires both Result tags in the response; without them the indexOf values give an invalid
	 * range and substring throws StringIndexOutOfBoundsException. "OK" between them means success.
	 * Otherwise the error is the Error_Result contents when that tag is present, and the whole
	 * body when it is not.
	 */
	public static ResponseCode modifyDeviceState(InputStream in) {
		String xml = ReadString(in);
		ResponseCode rc = new ResponseCode();

		String rst = xml.substring(xml.indexOf("<Result>") + 8, xml
				.indexOf("</Result>"));
		if ("OK".equals(rst)) {
			rc.setSuccess(true);
		} else {
			rc.setSuccess(false);
			if (xml.indexOf("<Error_Result>") != -1) {
				rc.setError(xml.substring(xml.indexOf("<Error_Result>")
						+ "<Error_Result>".length(),
						xml.indexOf("</Error_Result>")));
			} else {
				rc.setError(xml);
			}
		}
		return rc;
	}

	/**
	 * 根据系统时间、默认的时间格式生成拍照或者录像时默认显示的文件名称(按系统时间，重命名为年月日时分秒.jpg)
	 * 
	 * @return
	 */
	public static String getPictrueFileName() {
		// The pattern gives a four-digit year and two digits each for month, day, 24-hour hour,
		// minute and second in the default time zone, 14 digits in all. Two calls within the same
		// second return the same name.
		Date date = new Date(System.currentTimeMillis()); // 获取当前系统时间
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 压缩图片至手机分辨率 (压缩图片)
	 * 
	 * @param srcPath
	 * @return Bitmap
	 */
	public static Bitmap compressImageFromFile(String srcPath) {
		// Bounds the decoded image to 540 wide for landscape and 960 high for portrait.
		return compressImageFromFile(srcPath, 540, 960);
	}

	/**
	 * 压缩图片
	 * 
	 * @param srcPath
	 * @param w
	 * @param h
	 * @return
	 */
	public static Bitmap compressImageFromFile(String srcPath, int w, int h) {
		// Picks an integer sample factor from the longer side and decodes with RGB_565, which uses
		// 2 bytes per pixel and drops alpha. For a 4000x3000 landscape with w 540, the factor is
		// 4000/540 = 7. For a 1080x1920 portrait with h 960, it is 2, giving 540x960. Square
		// images and images within the bound keep factor 1. The decoder may round a factor that is
		// not a power of two down to one, so 7 can act as 4.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设回true，即只读边不读内容
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call returns null and only fills outWidth and
		// outHeight; bitmap is reassigned below. If the file cannot be decoded, both sizes are -1,
		// no scaling branch matches, and the second decode returns null.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int width = newOpts.outWidth;
		int height = newOpts.outHeight;
		// 缩放比，由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		if (width > height && width > w) {// 如果宽度大的话根据宽度固定大小缩放
			be = newOpts.outWidth / w;
		} else if (width < height && height > h) {// 如果高度高的话根据高度固定大小缩放
			be = newOpts.outHeight / h;
		}
		// With positive w and h the division gives at least 1, since each branch requires the side
		// to exceed its bound, so this fallback applies only to bounds that are not positive.
		if (be <= 0)
			be = 2;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新设置为读取内容模式
		newOpts.inJustDecodeBounds = false;
		newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		return bitmap;
	}

	/**
	 * 把文件转为MD5
	 *
	 * @param filePath
	 * @return MD5十六进制字符串
	 */
	public static String getBytesFromFile(File filePath) throws IOException {
		// The whole file is memory-mapped read-only and fed to the digest in one update. A missing
		// file throws FileNotFoundException from the constructor. Any failure after that is
		// printed and yields null, and the stream is closed in finally.
		FileInputStream is = new FileInputStream(filePath);

		String value = null;
		try {
			MappedByteBuffer byteBuffer = is.getChannel().map(
					FileChannel.MapMode.READ_ONLY, 0, filePath.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			// Signum 1 turns the 16 digest bytes into a non-negative number, so the hex text has
			// no minus sign. "%032x" pads it to 32 digits, keeping the leading zeros that
			// BigInteger.toString(16) would drop.
			BigInteger bi = new BigInteger(1, md5.digest());
			value = String.format("%032x", bi);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}
}
