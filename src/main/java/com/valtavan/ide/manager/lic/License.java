package com.valtavan.ide.manager.lic;

import com.valtavan.common.MD5;
import com.valtavan.dm.Sequence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * License file
 * 
 */
public class License implements Serializable {

	/**
	 * license type: IDE
	 */
	public static final byte T_IDE = 0;

	/**
	 * license type: server
	 */
	public static final byte T_WEB = 1;

	/**
	 * license type: runtime
	 */
	public static final byte T_RUN = 2;

	/**
	 * part: program
	 */
	public static final byte P_PROGRAM = 1;
	/**
	 * part: gexcel
	 */
	public static final byte P_GEXCEL = 2;
	/**
	 * part: data list
	 */
	public static final byte P_LIST = 3;
	/**
	 * part: report
	 */
	public static final byte P_REPORT = 4;
	/**
	 * part: data
	 */
	public static final byte P_DATA = 5;
	/**
	 * part: reserved
	 */
	public static final byte P_RESERVE = 6;
	/**
	 * part: solap
	 */
	public static final byte P_SOLAP = 7;

	// Effective Time
	private int effectTime = 1;
	// Expired Date
	private int expirationTime = 1;
	// license time
	private long licTime;
	/**
	 * Bit mask of function points: bit i set means point i is enabled, 64 points in all. Points 3
	 * and 7 give 0x88 = 136.
	 */
	private long functionPoints;

	// Extension
	private int[] reserved = new int[8];

	private static boolean extCellSetPresent = false;

	static {
		// Any Throwable, linkage errors included, leaves the flag false.
		try {
			Class c = Class
					.forName("com.ixbeto.report4.model.engine.ExtCellSet");
			extCellSetPresent = true;
		} catch (Throwable t) {

		}
	}

	/**
	 * The default T_RUN counts as server-limited, so a fresh License is written with the two-block
	 * layout.
	 */
	private byte type = T_RUN;

	// provider, customer and project information
	private String productName;
	private String providerName;
	private String providerHTTP;
	private String providerTel;
	private String providerLogo;
	private String copyright;

	private String integratorName;
	private String customerName;
	private String projectName;
	private String prompt;

	// product part, see the P_* constants
	private byte part;

	// license id
	public int licID;

	private String osName;

	// bound IP addresses
	private String bindingIPs = null;
	private short enabledCPUNum = 1;
	private short concurrentTaskNum = 1;
	private int[] properties;

	/**
	 * Shared by all instances and set at class load, so the clock-rollback check compares against
	 * the latest time seen by any License in this JVM.
	 */
	private static int lastCheckTime = (int) (System.currentTimeMillis() / 1000);

	/**
	 * Constructor
	 */
	public License() {
		this.part = P_PROGRAM;
	}

	/**
	 * check license
	 */
	public final void check() {
		// No check is needed for IDE license
		if (this.type == T_IDE)
			return;
		if ((part == P_PROGRAM || part == P_SOLAP) && getFunctionPoint(1)
				&& checkServerLicense()) {
			throw new RuntimeException("\u96c6\u6210\u65f6\u6ca1\u6709Example\u62a5\u8868\u7684\u5408\u6cd5\u6388\u6743");
		} else {
			// The field itself is normalized, so later getOsName and write see the trimmed
			// lower-case form. The value "other" accepts any OS whose name contains neither
			// "windows" nor "linux". Any other value must occur within os.name, so "windows"
			// matches "windows 10".
			if (osName != null) {
				osName = osName.trim().toLowerCase();
				String name = System.getProperty("os.name").toLowerCase();
				if (osName.equals("other")) {
					if (name.indexOf("windows") >= 0
							|| name.indexOf("linux") >= 0) {
						throw new RuntimeException(
								"\u5f53\u524d\u6388\u6743\u53ea\u80fd\u5728\u975eWindows\u548c\u975eLinux\u7684\u64cd\u4f5c\u7cfb\u7edf\u4e2d\u8fd0\u884c!");
					}
				} else {
					if (name.indexOf(osName) < 0) {
						throw new RuntimeException("\u5f53\u524d\u6388\u6743\u53ea\u80fd\u5728"
								+ osName + "\u64cd\u4f5c\u7cfb\u7edf\u4e2d\u8fd0\u884c!");
					}
				}
			}
			String ip = "127.0.0.1";
			try {
				ip = InetAddress.getLocalHost().getHostAddress();
			} catch (Throwable t) {
			}
			if (!checkIP(ip))
				throw new RuntimeException("\u670d\u52a1\u5668IP\u5730\u5740" + ip
						+ "\u4e0e\u6388\u6743\u6587\u4ef6\u4e2d\u7684IP\u5730\u5740\u4e0d\u7b26!");
		}
	}

	/**
	 * check whether the license expired
	 * 
	 * @return true --- not expired yet
	 * @return false --- expired
	 */
	public final boolean checkExpiration() {
		if ((part == P_PROGRAM || part == P_SOLAP) && getFunctionPoint(1)) {
			return checkExtCellExpiration();
		} else {
			// Seconds since the epoch. A clock more than one day behind the last observed time
			// throws. For example, with lastCheckTime = 1000000, now = 900000 gives 986400 <
			// 1000000 and throws. A step back of under a day is accepted and becomes the new
			// lastCheckTime.
			int now = (int) (System.currentTimeMillis() / 1000);
			if ((now + 24 * 60 * 60) < lastCheckTime)
				throw new RuntimeException("\u672c\u5730\u65f6\u95f4\u88ab\u4fee\u6539");
			lastCheckTime = now;
			// Not yet effective gives false. An expirationTime of zero or less means no limit;
			// otherwise the license is valid up to and including that second.
			if (this.effectTime > lastCheckTime)
				return false;
			return this.expirationTime <= 0 || this.expirationTime >= lastCheckTime;
		}
	}
	/**
	 * check whether the IP address matches
	 * 
	 * @param ia
	 * @return
	 */
	public final boolean checkIP(InetAddress ia) {
		return checkIP(ia.getHostAddress());
	}
	/**
	 * check whether the IP address matches
	 * 
	 * @param ip
	 * @return
	 */
	public final boolean checkIP(String ip) {
		if (bindingIPs == null || bindingIPs.trim().length() == 0) {
			return true;
		}
		if (ip == null || ip.trim().length() == 0) {
			return false;
		}
		try {
			if (InetAddress.getByName(ip) == null) {
				return false;
			}
		} catch (Exception e) {
			throw new RuntimeException("\u975e\u6cd5\u7684IP\u5730\u5740: " + ip);
		}
		return bindingIPs.indexOf(ip) >= 0;
	}

	/**
	 * Any reflection failure, including ExtCellSet not being on the classpath, counts as expired.
	 */
	private static boolean checkExtCellExpiration() {
		// calls ExtCellSet.get().checkExpiration() by reflection
		try {
			Class c = Class
					.forName("com.ixbeto.report4.model.engine.ExtCellSet");
			Method m = c.getMethod("get", (Class[]) null);
			Object o = m.invoke(null, (Object[]) null);
			m = c.getMethod("checkExpiration", (Class[]) null);
			o = m.invoke(o, (Object[]) null);
			return ((Boolean) o).booleanValue();
		} catch (Throwable t) {
			return false;
		}
	}
	/**
	 * compare two byte arrays
	 * 
	 * @param b1
	 * @param b2
	 * @return
	 */
	private static boolean equalBytes(byte[] b1, byte[] b2) {
		// A null on either side, even both, compares unequal.
		if (b1 == null || b2 == null) {
			return false;
		}
		if (b1.length != b2.length) {
			return false;
		}
		for (int i = 0; i < b1.length; i++) {
			if (b1[i] != b2[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * format time as String
	 * 
	 * @param t
	 *            time in seconds
	 * @return
	 */
	private final String formatTime(int t) {
		if (t <= 0) {
			return "without limit";
		}
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Multiplying by 1000L keeps the product in long. 1023456789 * 1000 would exceed
		// Integer.MAX_VALUE (2147483647) in int arithmetic. The date is formatted in the default
		// time zone.
		return df.format(new Date(t * 1000L));
	}

	/**
	 * get state of all function points
	 * 
	 * @return
	 */
	private String functionPointString() {
		StringBuffer sb = new StringBuffer(64);
		// Highest bit first, always 64 characters. With points 3 and 7 set the string ends in
		// "10001000".
		for (int i = 63; i >= 0; i--) {
			sb.append(getFunctionPoint(i) ? "1" : "0");
		}
		return sb.toString();
	}

	/**
	 * get Bound IP address
	 * 
	 * @return
	 */
	public String getBindingIPs() {
		return bindingIPs;
	}

	/**
	 * get Number of concurrent tasks maximum limit
	 * 
	 * @return
	 */
	public short getConcurrentTaskNum() {
		return concurrentTaskNum;
	}

	/**
	 * get copyright
	 * 
	 * @return
	 */
	public String getCopyright() {
		return copyright;
	}

	/**
	 * get customer information
	 * 
	 * @return
	 */
	public String getCustomerName() {
		return customerName;
	}

	/**
	 * get effective date
	 * 
	 * @return
	 */
	public int getEffectTime() {
		return effectTime;
	}

	/**
	 * get number of enabled CPUs
	 * 
	 * @return
	 */
	public short getEnabledCPUNum() {
		return enabledCPUNum;
	}

	/**
	 * get Expired date
	 * 
	 * @return
	 */
	public int getExpirationTime() {
		return expirationTime;
	}

	/**
	 * get Function Point
	 * 
	 * @return
	 */
	public boolean getFunctionPoint(int i) {
		// Java masks a long shift count to 0..63, so i = 64 reads bit 0.
		return (functionPoints & (1L << i)) != 0;
	}

	/**
	 * get integrator name
	 * 
	 * @return
	 */
	public String getIntegratorName() {
		return integratorName;
	}

	/**
	 * get license code
	 * 
	 * @return
	 */
	public int getLicID() {
		return licID;
	}

	/**
	 * get license time
	 * 
	 * @return
	 */
	public long getLicTime() {
		return licTime;
	}

	/**
	 * get the license text
	 * 
	 * @param feedLine
	 * @return
	 */
	public String getLicenseString(String feedLine) {
		StringBuffer buf = new StringBuffer();
		buf.append("license id       = " + getLicID()).append(feedLine);
		buf.append("part             = " + partName()).append(feedLine);
		buf.append("license time     = " + getLicTime()).append(feedLine);
		buf.append("product name     = " + productName).append(feedLine);
		buf.append("provider name    = " + providerName).append(feedLine);
		buf.append("provider HTTP    = " + providerHTTP).append(feedLine);
		buf.append("provider tel     = " + providerTel).append(feedLine);
		buf.append("provider logo    = " + providerLogo).append(feedLine);
		buf.append("copyright        = " + copyright).append(feedLine);
		buf.append("integrator name  = " + integratorName).append(feedLine);
		buf.append("customer name    = " + customerName).append(feedLine);
		buf.append("project name     = " + projectName).append(feedLine);
		buf.append("prompt           = " + prompt).append(feedLine);
		buf.append("effect time      = " + formatTime(effectTime)).append(feedLine);
		buf.append("expiration time  = " + formatTime(expirationTime)).append(feedLine);
		// Server-only fields are listed only for server-limited types. Null strings print as
		// "null", and null properties print nothing after the "=".
		if (hasServerLimit()) {
			buf.append("binding IP       = ").append(bindingIPs).append(feedLine);
			buf.append("CPU num          = ").append(enabledCPUNum <= 0 ? "without limit" : Integer.toString(enabledCPUNum)).append(feedLine);
			buf.append("concurrent task  = ").append(concurrentTaskNum <= 0 ? "without limit" : Integer.toString(concurrentTaskNum)).append(feedLine);
			buf.append("OS name          = ").append(osName).append(feedLine);
			buf.append("properties       = ");
			if (properties != null) {
				for (int i = 0; i < properties.length; i++) {
					buf.append(properties[i]);
					if (i != properties.length - 1) {
						buf.append(",");
					}
				}
			}
			buf.append(feedLine);
		}
		buf.append("function points  = " + functionPointString()).append(feedLine);
		buf.append("reserved         = ");
		for (int i = 0; i < reserved.length; i++) {
			buf.append(reserved[i]);
			if (i != reserved.length - 1) {
				buf.append(',');
			}
		}
		buf.append(feedLine);
		return buf.toString();

	}

	/**
	 * get OS name
	 * 
	 * @return
	 */
	public String getOsName() {
		return osName;
	}

	/**
	 * get Part
	 * 
	 * @return
	 */
	public byte getPart() {
		return part;
	}

	/**
	 * get current license code part name
	 * 
	 * @return
	 */
	private String partName() {
		switch (part) {
		case P_PROGRAM:
			return "Program";
		case P_GEXCEL:
			return "GExcel";
		case P_LIST:
			return "DataList";
		case P_REPORT:
			return "Report";
		case P_DATA:
			return "Data";
		case P_SOLAP:
			return "SOLAP";
		}
		return "Unknown";
	}

	/**
	 * get product name
	 * 
	 * @return
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * get project name
	 * 
	 * @return
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * get prompt
	 * 
	 * @return
	 */
	public String getPrompt() {
		return prompt;
	}

	/**
	 * get Attributes array
	 * 
	 * @return
	 */
	public int[] getProperties() {
		return properties;
	}

	/**
	 * get providers of HTTP
	 * 
	 * @return
	 */
	public String getProviderHTTP() {
		return providerHTTP;
	}

	/**
	 * get provider logo
	 * 
	 * @return
	 */
	public String getProviderLogo() {
		return providerLogo;
	}

	/**
	 * get provider name
	 * 
	 * @return
	 */
	public String getProviderName() {
		return providerName;
	}

	/**
	 * get provider Tel
	 * 
	 * @return
	 */
	public String getProviderTel() {
		return providerTel;
	}

	/**
	 * get reserved value
	 * 
	 * @param idx
	 * @return
	 */
	public int getReserved(int idx) {
		// reserved always has exactly 8 slots.
		if (idx < 0 || idx > 7) {
			throw new RuntimeException("idx must be >=0 and <=7");
		}
		return reserved[idx];
	}

	/**
	 * get type
	 * 
	 * @return
	 */
	public byte getType() {
		return type;
	}

	/**
	 * get type name
	 * 
	 * @return
	 */
	private String typeName() {
		switch (type) {
		case T_IDE:
			return "IDE";
		case T_WEB:
			return "Server";
		case T_RUN:
			return "Runtime";
		}
		return "Unkown";
	}

	/**
	 * Does it has Server Limit
	 * 
	 * @return
	 */
	public boolean hasServerLimit() {
		// Only T_IDE and unknown type values are without server limit.
		return type == T_WEB || type == T_RUN;
	}

	/**
	 * check server license
	 * @return
	 */
	private static boolean checkServerLicense() {
		// queries the ExtCellSet license by reflection
		try {
			Class c = Class
					.forName("com.ixbeto.report4.model.engine.ExtCellSet");
			Method m = c.getMethod("get", (Class[]) null);
			Object lc = m.invoke(null, (Object[]) null);
			m = c.getMethod("getType", (Class[]) null);
			Byte type1 = (Byte) m.invoke(lc, (Object[]) null);
			Field f = c.getField("LIC_IDE");
			byte type2 = f.getByte(null);
			if (type1.byteValue() == type2) {
				return true;
			}
			m = c.getMethod("getOSName", (Class[]) null);
			String lcName = (String) m.invoke(lc, (Object[]) null);
			if (lcName != null) {
				lcName = lcName.trim().toLowerCase();
				String name = System.getProperty("os.name").toLowerCase();
				if (lcName.equals("other")) {
					if (name.indexOf("windows") >= 0
							|| name.indexOf("linux") >= 0) {
						return false;
					}
				} else if (name.indexOf(lcName) < 0) {
					return false;
				}
			}
			m = c.getMethod("getVersion", (Class[]) null);
			Byte ver1 = (Byte) m.invoke(lc, (Object[]) null);
			f = c.getField("SERVER_FORMAL");
			byte ver2 = f.getByte(null);
			if (ver1.byteValue() == ver2) {
				return true;
			}
			String ip = "127.0.0.1";
			try {
				ip = InetAddress.getLocalHost().getHostAddress();
			} catch (Throwable t) {
			}
			m = c.getMethod("checkIP", Integer.class);
			Boolean b = (Boolean) m.invoke(lc, ip);
			if (!b.booleanValue()) {
				return false;
			}
			Class c2 = Class
					.forName("com.ixbeto.report4.model.engine.ExtNormalCell");
			m = c2.getMethod("getBindCode", (Class[]) null);
			Integer bindcode = (Integer) m.invoke(null, (Object[]) null);
			m = c.getMethod("checkProperty", Integer.class);
			b = (Boolean) m.invoke(lc, bindcode);
			return b.booleanValue();
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Test methods
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// Writes and reads back two files in the working directory. The second reuses the read
		// license as type T_IDE so the single-block layout is exercised as well. Times are seconds
		// since the epoch.
		License lic = new License();
		lic.setType(License.T_WEB);
		lic.setLicTime(System.currentTimeMillis());
		lic.setProductName("Example Product 1.0");
		lic.setProviderName("Example Software Co., Ltd.");
		lic.setProviderHTTP("http://www.provider.example");
		lic.setProviderTel("010-12345678");
		lic.setProviderLogo("/pic/provider.gif");
		lic.setCopyright("\u7248\u672c\u6240\u6709(C) 2009-2010");
		lic.setIntegratorName("Example Integrator Co., Ltd.");
		lic.setCustomerName("Example Customer");
		lic.setProjectName("\u7a0e\u52a1\u76d1\u7763\u7cfb\u7edf");
		lic.setPrompt("\u8bd5\u7528\u7248\u672c");
		lic.setOsName("Windows");
		lic.setProperties(new int[] { 234234, 8920933 });
		lic.setEffectTime(1023456789);
		lic.setExpirationTime(1134567891);
		lic.setBindingIPs("192.168.0.1,192.168.0.2");
		lic.setEnabledCPUNum((short) 2);
		lic.setConcurrentTaskNum((short) 100);
		lic.setFunctionPoint(3, true);
		lic.setFunctionPoint(7, true);
		lic.setReserved(0, 99);
		lic.setReserved(1, 2000);
		lic.write("chart_web.lic");

		lic = new License();
		lic.read("chart_web.lic");
		System.out.println(lic.getLicenseString("\n"));
		lic.setType(License.T_IDE);
		lic.setPart(License.P_GEXCEL);
		lic.setProjectName("\u4e2a\u4eba\u4fe1\u7528\u8003\u6838\u7cfb\u7edf");

		lic.setExpirationTime(1234567891);
		lic.write("gexcel_ide.lic");

		lic = new License();
		lic.read("gexcel_ide.lic");
		System.out.println(lic.getLicenseString("\n"));

	}

	/**
	 * Print Data
	 * 
	 * @param data
	 */
	public static void print(byte[] data) {
		System.out.println("print data : " + data.length);
		for (int i = 0; i < data.length; i++) {
			System.out.print(data[i]);
			System.out.print('\t');
			// Eight values per line.
			if (i % 8 == 7) {
				System.out.println();
			}
		}
		System.out.println();
	}

	/**
	 * read License data from a file
	 * 
	 * @param fileName
	 * @throws Exception
	 */
	public void read(String fileName) throws Exception {
		// The stream is closed even when parsing throws.
		FileInputStream in = new FileInputStream(fileName);
		try {
			read(in);
		} finally {
			in.close();
		}
	}

	/**
	 * read License data from a stream
	 * 
	 * @param in
	 * @throws Exception
	 */
	public void read(InputStream in) throws Exception {
		// File layout: the four bytes 'R','Q','Q','R', one type byte, then ciphertext up to end of
		// stream. The type is read before decrypting because it selects the layout. Fields are
		// assigned as they are read, so a failure part way leaves this object partly updated.
		char c = (char) readByte(in);
		if (c != 'R') {
			throw new RuntimeException("\u975e\u6cd5\u7684\u6388\u6743\u6587\u4ef6");
		}
		c = (char) readByte(in);
		if (c != 'Q') {
			throw new RuntimeException("\u975e\u6cd5\u7684\u6388\u6743\u6587\u4ef6");
		}
		c = (char) readByte(in);
		if (c != 'Q') {
			throw new RuntimeException("\u975e\u6cd5\u7684\u6388\u6743\u6587\u4ef6");
		}
		c = (char) readByte(in);
		if (c != 'R') {
			throw new RuntimeException("\u975e\u6cd5\u7684\u6388\u6743\u6587\u4ef6");
		}
		this.type = readByte(in);

		ByteArrayOutputStream buf = new ByteArrayOutputStream(1024);
		byte[] tmp = new byte[1024];
		// Starting at 1 enters the loop; it stops when read reports end of stream.
		int len = 1;
		while (len > 0) {
			len = in.read(tmp);
			if (len > 0) {
				buf.write(tmp, 0, len);
			}
		}
		byte[] cipherText = buf.toByteArray();

		// Types other than T_WEB and T_RUN, including any value outside 0..2, use the single-block
		// layout. The decrypted text must be a 16-byte MD5 of the body followed by the body, so a
		// text shorter than 16 bytes fails at the copy below.
		if (!hasServerLimit()) {
			byte[] text = Sequence.decryptLic(cipherText);
			byte[] hash = new byte[16];
			System.arraycopy(text, 0, hash, 0, 16);
			tmp = new byte[text.length - 16];
			System.arraycopy(text, 16, tmp, 0, tmp.length);
			if (!equalBytes(MD5.get(tmp), hash)) {
				throw new RuntimeException("\u6388\u6743\u6bb5\u4e2d\u7684\u54c8\u5e0c\u503c\u4e0d\u5339\u914d");
			}

			ByteArrayInputStream bais = new ByteArrayInputStream(tmp);

			byte fileVersion = readByte(bais);

			// Files before version 2 carry no licID, so the field keeps whatever value it held.
			// write always emits version 2.
			if (fileVersion >= 2) {
				licID = readInt(bais);
			}

			part = readByte(bais);
			licTime = readLong(bais);
			productName = readString(bais);
			providerName = readString(bais);
			providerHTTP = readString(bais);
			providerTel = readString(bais);
			providerLogo = readString(bais);
			copyright = readString(bais);
			integratorName = readString(bais);
			customerName = readString(bais);
			projectName = readString(bais);
			prompt = readString(bais);
			osName = readString(bais);
			effectTime = readInt(bais);
			expirationTime = readInt(bais);
			functionPoints = readLong(bais);
			for (int i = 0; i < reserved.length; i++) {
				reserved[i] = readInt(bais);
			}
		} else {
			// Server layout: the first 128 cipher bytes decrypt to effect time, expiration time,
			// the MD5 of the second block and the properties array. All remaining bytes form the
			// second block. A cipher shorter than 128 bytes fails at the copy below.
			byte[] cipherText1 = new byte[128];
			System.arraycopy(cipherText, 0, cipherText1, 0, 128);
			byte[] text1 = Sequence.decryptLic(cipherText1);

			ByteArrayInputStream bais = new ByteArrayInputStream(text1);
			// In the server layout the times live only in the first block, not in the second.
			effectTime = readInt(bais);
			expirationTime = readInt(bais);
			byte[] hash = new byte[16];
			readFully(bais, hash);
			properties = readIntArray(bais);

			byte[] cipherText2 = new byte[cipherText.length - 128];
			System.arraycopy(cipherText, 128, cipherText2, 0, cipherText.length - 128);
			byte[] text2 = Sequence.decryptLic(cipherText2);
			if (!equalBytes(MD5.get(text2), hash)) {
				throw new RuntimeException(
						"\u53ef\u4e34\u65f6\u6388\u6743\u6bb5\u4e2d\u7684\u54c8\u5e0c\u503c\u4e0e\u5f53\u524d\u660e\u6587\u4e0d\u5339\u914d");
			}

			bais = new ByteArrayInputStream(text2);
			int fileVersion = readByte(bais);

			if (fileVersion >= 2) {
				licID = readInt(bais);
			}

			part = readByte(bais);
			licTime = readLong(bais);
			productName = readString(bais);
			providerName = readString(bais);
			providerHTTP = readString(bais);
			providerTel = readString(bais);
			providerLogo = readString(bais);
			copyright = readString(bais);
			integratorName = readString(bais);
			customerName = readString(bais);
			projectName = readString(bais);
			prompt = readString(bais);
			osName = readString(bais);
			bindingIPs = readString(bais);
			enabledCPUNum = readShort(bais);
			concurrentTaskNum = readShort(bais);
			functionPoints = readLong(bais);
			for (int i = 0; i < reserved.length; i++) {
				reserved[i] = readInt(bais);
			}
		}
	}

	/**
	 * read a byte
	 * 
	 * @param in
	 *            input stream
	 * @return
	 * @throws IOException
	 */
	public static byte readByte(InputStream in) throws IOException {
		// End of stream throws rather than returning -1 as a byte.
		int ch = in.read();
		if (ch < 0)
			throw (new EOFException());
		return (byte) (ch);
	}

	/**
	 * read byte array
	 * 
	 * @param in
	 * @param v
	 * @return
	 * @throws IOException
	 */
	private static byte[] readFully(InputStream in, byte[] v) throws IOException {
		if (v.length != in.read(v))
			throw new IOException("byte array len invalid");
		return v;
	}

	/**
	 * read an int
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private static int readInt(InputStream in) throws IOException {
		// Big-endian; the OR is negative if any read hit end of stream. Bytes 00 00 01 02 give
		// 258.
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();
		return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
	}

	/**
	 * read a int array
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private static int[] readIntArray(InputStream in) throws IOException {
		// Length 0 yields null, matching writeIntArray for both null and empty arrays.
		short len = readShort(in);
		if (len == 0) {
			return null;
		}
		int[] buf = new int[len];
		for (int i = 0; i < len; i++) {
			buf[i] = readInt(in);
		}
		return buf;
	}

	/**
	 * read a long
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private static long readLong(InputStream in) throws IOException {
		// The low word is masked so a negative low int adds 2^32-1 instead of borrowing from the
		// high word. High 1, low -1 gives 8589934591.
		return ((long) (readInt(in)) << 32) + (readInt(in) & 0xFFFFFFFFL);
	}

	/**
	 * read a short
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private static short readShort(InputStream in) throws IOException {
		// Big-endian, signed: FF FE gives -2.
		int ch1 = in.read();
		int ch2 = in.read();
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		return (short) ((ch1 << 8) + (ch2 << 0));
	}

	/**
	 * read a text
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private static String readString(InputStream in) throws IOException {
		// Length 0 yields null, so an empty string written by writeString reads back as null. Each
		// char is one 2-byte UTF-16 unit: "ab" is 00 02 00 61 00 62.
		short len = readShort(in);
		if (len == 0) {
			return null;
		}
		StringBuffer buf = new StringBuffer(len);
		for (int i = 0; i < len; i++) {
			buf.append((char) readShort(in));
		}
		return buf.toString();
	}

	/**
	 * set bound IP addresses
	 * 
	 * @param bindingIPs
	 */
	public void setBindingIPs(String bindingIPs) {
		this.bindingIPs = bindingIPs;
	}

	/**
	 * set max limit for number of concurrent task
	 * 
	 * @param concurrentTaskNum
	 */
	public void setConcurrentTaskNum(short concurrentTaskNum) {
		this.concurrentTaskNum = concurrentTaskNum;
	}

	/**
	 * set Copyright
	 * 
	 * @param copyright
	 */
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	/**
	 * set customer information
	 * 
	 * @param customerName
	 */
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/**
	 * set Effective date
	 * 
	 * @param effectTime
	 */
	public void setEffectTime(int effectTime) {
		this.effectTime = effectTime;
	}

	/**
	 * set max limit number of CPU available
	 * 
	 * @param enabledCPUNum
	 */
	public void setEnabledCPUNum(short enabledCPUNum) {
		this.enabledCPUNum = enabledCPUNum;
	}

	/**
	 * set Expired Date
	 * 
	 * @param expirationTime
	 */
	public void setExpirationTime(int expirationTime) {
		this.expirationTime = expirationTime;
	}

	/**
	 * set Function Point
	 * 
	 * @param i
	 * @param fp
	 */
	public void setFunctionPoint(int i, boolean fp) {
		// Index i wraps modulo 64 like the getter, e.g. 65 sets bit 1.
		if (fp) {
			functionPoints |= (1L << i);
		} else {
			functionPoints &= ~(1L << i);
		}
	}

	/**
	 * set integrator name
	 * 
	 * @param integratorName
	 */
	public void setIntegratorName(String integratorName) {
		this.integratorName = integratorName;
	}

	/**
	 * set license code
	 * 
	 * @param licID
	 */
	public void setLicID(int licID) {
		this.licID = licID;
	}

	/**
	 * set license time
	 * 
	 * @param licTime
	 */
	public void setLicTime(long licTime) {
		this.licTime = licTime;
	}

	/**
	 * set OS name
	 * 
	 * @param osName
	 */
	public void setOsName(String osName) {
		this.osName = osName;
	}

	/**
	 * set part
	 * 
	 * @param part
	 */
	public void setPart(byte part) {
		this.part = part;
	}

	/**
	 * set product name
	 * 
	 * @param productName
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * set project name
	 * 
	 * @param projectName
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * set prompt
	 * 
	 * @param prompt
	 */
	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	/**
	 * set Attributes Array
	 * 
	 * @param properties
	 */
	public void setProperties(int[] properties) {
		this.properties = properties;
	}

	/**
	 * set providers of HTTP
	 * 
	 * @param providerHTTP
	 */
	public void setProviderHTTP(String providerHTTP) {
		this.providerHTTP = providerHTTP;
	}

	/**
	 * set provider Logo
	 * 
	 * @param providerLogo
	 */
	public void setProviderLogo(String providerLogo) {
		this.providerLogo = providerLogo;
	}

	/**
	 * set provider Name
	 * 
	 * @param providerName
	 */
	public void setProviderName(String providerName) {
		this.providerName = providerName;
	}

	/**
	 * set provider Tel
	 * 
	 * @param providerTel
	 */
	public void setProviderTel(String providerTel) {
		this.providerTel = providerTel;
	}

	/**
	 * set reserved value
	 * 
	 * @param idx
	 * @param v
	 */
	public void setReserved(int idx, int v) {
		// Same 0..7 bound as getReserved.
		if (idx < 0 || idx > 7) {
			throw new RuntimeException("idx must be >=0 and <=7");
		}
		reserved[idx] = v;
	}

	/**
	 * set Type
	 * 
	 * @param type
	 */
	public void setType(byte type) {
		this.type = type;
	}

	/**
	 * write License content into a file
	 * 
	 * @param fileName
	 * @throws Exception
	 */
	public void write(String fileName) throws Exception {
		// The stream is closed even when encryption or a size check throws, which can leave a
		// partly written file.
		FileOutputStream out = new FileOutputStream(fileName);
		try {
			write(out);
		} finally {
			out.close();
		}
	}

	/**
	 * write License content into stream
	 * 
	 * @param out
	 * @throws Exception
	 */
	public void write(OutputStream out) throws Exception {
	    // Always 2, so licID is always written and read back.
	    final byte fileVersion = 2;
		out.write('R');
		out.write('Q');
		out.write('Q');
		out.write('R');

		ByteArrayOutputStream buf = new ByteArrayOutputStream(1024);

		if (!hasServerLimit()) {

			writeByte(buf, fileVersion);
			writeInt(buf, licID);
			writeByte(buf, part);
			writeLong(buf, licTime);
			writeString(buf, productName);
			writeString(buf, providerName);
			writeString(buf, providerHTTP);
			writeString(buf, providerTel);
			writeString(buf, providerLogo);
			writeString(buf, copyright);
			writeString(buf, integratorName);
			writeString(buf, customerName);
			writeString(buf, projectName);
			writeString(buf, prompt);
			writeString(buf, osName);
			writeInt(buf, effectTime);
			writeInt(buf, expirationTime);
			writeLong(buf, functionPoints);
			for (int i = 0; i < reserved.length; i++) {
				writeInt(buf, reserved[i]);
			}
			byte[] text = buf.toByteArray();
			byte[] hash = MD5.get(text);
			// The fixed 16-byte offset used by read depends on this length.
			if (hash.length != 16) {
				throw new RuntimeException(
						"\u6388\u6743\u6bb5\u660e\u6587\u7684Hash\u957f\u5ea6\u4e0d\u4e3a16");
			}
			// The 16-byte MD5 goes in front of the body before encryption; read splits at this
			// fixed offset.
			byte[] tmp = new byte[text.length + 16];
			System.arraycopy(hash, 0, tmp, 0, 16);
			System.arraycopy(text, 0, tmp, 16, text.length);
			byte[] cipherText = Sequence.encryptLic(tmp);
			out.write(type);
			out.write(cipherText);
		} else {
			writeByte(buf, fileVersion);
			writeInt(buf, licID);
			writeByte(buf, part);
			writeLong(buf, licTime);
			writeString(buf, productName);
			writeString(buf, providerName);
			writeString(buf, providerHTTP);
			writeString(buf, providerTel);
			writeString(buf, providerLogo);
			writeString(buf, copyright);
			writeString(buf, integratorName);
			writeString(buf, customerName);
			writeString(buf, projectName);
			writeString(buf, prompt);
			writeString(buf, osName);
			writeString(buf, bindingIPs);
			writeShort(buf, enabledCPUNum);
			writeShort(buf, concurrentTaskNum);
			writeLong(buf, functionPoints);
			for (int i = 0; i < reserved.length; i++) {
				writeInt(buf, reserved[i]);
			}
			// The second block is encrypted and hashed before the first is built, because the
			// first block carries this hash and read checks it against the decrypted second block.
			byte[] text2 = buf.toByteArray();
			byte[] cipherText2 = Sequence.encryptLic(text2);
			byte[] hash = MD5.get(text2);
			if (hash.length != 16) {
				throw new RuntimeException(
						"\u975e\u4e34\u65f6\u6388\u6743\u6bb5\u660e\u6587\u7684Hash\u957f\u5ea6\u4e0d\u4e3a16");
			}

			// The buffer is reused for the first block after the second block's bytes were copied
			// out.
			buf.reset();
			writeInt(buf, effectTime);
			writeInt(buf, expirationTime);
			writeBytes(buf, hash);
			writeIntArray(buf, properties);
			byte[] text1 = buf.toByteArray();
			// Read slices exactly 128 cipher bytes for the first block, so its plaintext is capped
			// at 127. With 4+4+16+2 fixed bytes plus 4 per property, 25 properties give 126 bytes
			// and 26 give 130, so at most 25 properties fit.
			if (text1.length > 127) {
				throw new RuntimeException("\u670d\u52a1\u5668\u6388\u6743\u53ef\u4e34\u65f6\u6388\u6743\u6bb5\u592a\u957f");
			}
			byte[] cipherText1 = Sequence.encryptLic(text1);
			// Must match the 128-byte slice taken by read.
			if (cipherText1.length != 128) {
				throw new RuntimeException(
						"\u670d\u52a1\u5668\u6388\u6743\u53ef\u4e34\u65f6\u6388\u6743\u6bb5\u5bc6\u6587\u957f\u5ea6\u4e0d\u6b63\u786e");
			}

			out.write(type);
			out.write(cipherText1);
			out.write(cipherText2);
		}

	}

	/**
	 * write a byte to out stream
	 * 
	 * @param out
	 * @param v
	 * @throws IOException
	 */
	public static void writeByte(OutputStream out, byte v) throws IOException {
		out.write(v);
	}

	/**
	 * writes a byte array to out stream
	 * 
	 * @param out
	 * @param v
	 * @throws IOException
	 */
	private static void writeBytes(OutputStream out, byte[] v) throws IOException {
		out.write(v);
	}

	/**
	 * write an int into out stream
	 * 
	 * @param out
	 * @param v
	 * @throws IOException
	 */
	private static void writeInt(OutputStream out, int v) throws IOException {
		// Big-endian, the mirror of readInt: 258 is written as 00 00 01 02.
		out.write((v >>> 24) & 0xFF);
		out.write((v >>> 16) & 0xFF);
		out.write((v >>> 8) & 0xFF);
		out.write((v >>> 0) & 0xFF);
	}

	/**
	 * write an int array to out stream
	 * 
	 * @param out
	 * @param v
	 * @throws IOException
	 */
	private static void writeIntArray(OutputStream out, int[] v) throws IOException {
		// Null and an empty array both write length 0 and read back as null.
		if (v == null) {
			writeShort(out, (short) 0);
			return;
		}
		writeShort(out, (short) v.length);
		for (int i = 0; i < v.length; i++) {
			writeInt(out, v[i]);
		}
	}

	/**
	 * write a long to out stream
	 * 
	 * @param out
	 * @param v
	 * @throws IOException
	 */
	private static void writeLong(OutputStream out, long v) throws IOException {
		// Big-endian, high byte first, the mirror of readLong.
		out.write((int) (v >>> 56) & 0xFF);
		out.write((int) (v >>> 48) & 0xFF);
		out.write((int) (v >>> 40) & 0xFF);
		out.write((int) (v >>> 32) & 0xFF);
		out.write((int) (v >>> 24) & 0xFF);
		out.write((int) (v >>> 16) & 0xFF);
		out.write((int) (v >>> 8) & 0xFF);
		out.write((int) (v >>> 0) & 0xFF);
	}

	/**
	 * write a short to out stream
	 * 
	 * @param out
	 * @param v
	 * @throws IOException
	 */
	private static void writeShort(OutputStream out, short v) throws IOException {
		out.write((v >>> 8) & 0xFF);
		out.write((v >>> 0) & 0xFF);
	}

	/**
	 * write a String to out stream
	 * 
	 * @param out
	 * @param s
	 * @throws IOException
	 */
	private static final void writeString(OutputStream out, String s) throws IOException {
		// Null and "" both write length 0 and read back as null.
		if (s == null) {
			writeShort(out, (short) 0);
			return;
		}
		writeShort(out, (short) s.length());
		for (int i = 0; i < s.length(); i++) {
			writeShort(out, (short) s.charAt(i));
		}
	}

}
