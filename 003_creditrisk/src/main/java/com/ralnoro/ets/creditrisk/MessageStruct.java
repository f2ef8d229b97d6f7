/*
 * Holds a message box's title, text, icon URL, CSS style name and timeout, and can blank the text
 * after a delay. clearMessage starts a background thread that sleeps 5000 ms and then sets the
 * message to an empty string, leaving the other fields as they are.
 */
package com.ralnoro.ets.creditrisk;

public class MessageStruct
{
	public static final String STYLE_ERR  = "errorMessageBox";
	public static final String STYLE_INFO = "infoMessageBox";
	public static final String STYLE_WARN = "warningMessageBox";
	
	private String _title;	
	private String _message;
	private String _iconUrl;
	
	private long _timeout;	
	private String _style;
	
	/**
	 * Created with each instance but started only by clearMessage.
	 */
	private Thread _clearThread = createClearThread();
	
	private Thread createClearThread()
	{
		return new Thread()
		{
			public void run()
			{
				// Any exception, including an interrupt during the sleep, is swallowed, and the
				// message is then left unchanged.
				try
				{
					Thread.sleep(5000);
					
					setMessage("");
				}
				catch (Exception e)
				{
					//eat it
				}
			}
		};
	}
		
	public MessageStruct()
	{
		// Defaults to empty strings, the info style and a timeout of 0.
		this("", "", "", MessageStruct.STYLE_INFO);		
	}
	
	public MessageStruct(String title, String message, String iconUrl, String style)
	{
		this(title, message, iconUrl, style, 0);
	}
	
	public MessageStruct(String title, String message, String iconUrl, String style, long timeOut)
	{
		setTitle(title);
		setMessage(message);
		setIconUrl(iconUrl);
		setStyle(style);
		
		setTimeout(timeOut);
	}
	
	public String getIconUrl()
	{
		return _iconUrl;
	}
	
	public String getMessage()
	{
		return _message;
	}
	
	public String getTitle()
	{
		return _title;
	}
	
	public void setIconUrl(String iconUrl)
	{
		_iconUrl = iconUrl;
	}
	
	public void setMessage(String message)
	{
		_message = message;
	}
	
	public void setTitle(String title)
	{
		_title = title;
	}
	
	public long getTimeout()
	{
		return _timeout;
	}

	public void setTimeout(long expireTime)
	{
		_timeout = expireTime;
	}
	
	public String getStyle()
	{
		return _style;
	}
	
	public void setStyle(String style)
	{
		_style = style;
	}
	
	/**
	 * Calling again while the thread still sleeps does nothing, so the 5000 ms delay runs from the
	 * first call, not the latest one.
	 */
	public void clearMessage()
	{
		//start thread for timeout
		if (!_clearThread.isAlive())
		{
			// a finished thread cannot be restarted
			if (_clearThread.getState() == Thread.State.TERMINATED)
				_clearThread = createClearThread();
			_clearThread.start();
		}
	}	
}
