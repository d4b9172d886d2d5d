package com.ralnetia.services.olap.grid;

import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssDTAPIINFO;

import java.io.Serializable;

// EssGDTInfo
// Drill through info
public class EssGDTInfo implements Serializable
{
	private String hisName;
	private String dataSource;
	private String username;
	private String password;
	private short inputOption;

	static {
		// initFIDs runs once at class load and only outside direct-only mode. The native library
		// must be loaded by then, or class initialization fails.
		if (!Constants.getDirectOnly()) // not running in direct only mode.
		{
			initFIDs();
		}
	}

	/**
	 * Empty Constructor.
	 */
	public EssGDTInfo()
	{
		// inputOption is left at 0 while the strings become empty.
		this.hisName = "";
		this.dataSource = "";
		this.username = "";
		this.password = "";
	}

	/**
	 * Constructor for EssGDTInfo.
	 * @param	hisName		(String) Historical Data Source.
	 * @param	dataSource	(String) Data area to retrieve data from.
	 * @param	username	(String) Name of user.
	 * @param	password	(String) Password of user.
     * @param	inputOption	(short) Type of Message ID
	 */
	public EssGDTInfo(String hisName, String dataSource, String username, String password, short inputOption)
	{
		this.hisName = hisName;
		this.dataSource = dataSource;
		this.username = username;
		this.password = password;
		this.inputOption = inputOption;
	}

	/**
	 * Constructor for EssGDTInfo.
	 * @param	dtapiinfo	(EssDTAPIINFO) Drill-Through Info from the DT handle.
	 */
	public EssGDTInfo(EssDTAPIINFO dtapiinfo)
	{
		// With a null dtapiinfo every field keeps its Java default, so the strings are null and
		// inputOption is 0. This differs from the empty constructor's empty strings.
		if (dtapiinfo != null ) {
			this.hisName = dtapiinfo.getHisName();
			this.dataSource = dtapiinfo.getDatasource();
			this.username = dtapiinfo.getUsername();
			this.password = dtapiinfo.getPassword();
			this.inputOption = dtapiinfo.getInputOption();
		}
	}

	/**
	 * Set the hisName for this EssGDTInfo.
	 * @param	hisName (String) New hisName.
	 */
	public void setHisName(String hisName)
	{
		this.hisName = hisName;
	}

	/**
	 * Gets the hisName for this EssGDTInfo.
	 * @return hisName (String) Historical Data Source.
	 */
	public String getHisName()
	{
		return this.hisName;
	}

	/**
	 * Set the dataSource for this EssGDTInfo.
	 * @param	dataSource (String) New dataSource.
	 */
	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	/**
	 * Gets the dataSource for this EssGDTInfo.
	 * @return dataSource (String) Data area to retrieve data from.
	 */
	public String getDataSource()
	{
		return this.dataSource;
	}

	/**
	 * Set the username for this EssGDTInfo.
	 * @param	username (String) New username.
	 */
	public void setUsername(String username)
	{
		this.username = username;
	}

	/**
	 * Gets the username for this EssGDTInfo.
	 * @return username (String) Name of user.
	 */
	public String getUsername()
	{
		return this.username;
	}

	/**
	 * Set the password for this EssGDTInfo.
	 * @param	password (String) New password.
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * Gets the password for this EssGDTInfo.
	 * @return password (String) Password of user.
	 */
	public String getPassword()
	{
		return this.password;
	}

	/**
     * Set the inputOption for this EssGDTInfo.
     * @param   inputOption (short) New inputOption.
     */
    public void setInputOption(short inputOption)
    {
        this.inputOption = inputOption;
    }

    /**
     * Gets the inputOption for this EssGDTInfo.
     * @return inputOption (short) Type of Message ID.
     */
    public short getInputOption()
    {
        return this.inputOption;
    }

	/**
	 * Called only from the static initializer.
	 */
	private static native void initFIDs();

}
