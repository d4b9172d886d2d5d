package com.valtavan.cellset;

import com.valtavan.common.Sentence;

import java.util.StringTokenizer;

/**
 * This class is used to hold a set of presentation parameters(font style, border
 * style, etc.)
 *
 */
public class CellStyle implements IStyle
{
	/**
	 * Border style of left edge.
	 */    
	public static int LBStyle = 0;
	/**
	 * Border width of left edge.
	 */    
	public static int LBWidth = 1;
	/**
	 * Border color of left edge.
	 */    
	public static int LBColor = 2;
	/**
	 * Border style of right edge.
	 */    
	public static int RBStyle = 3;
	/**
	 * Border width of right edge.
	 */    
	public static int RBWidth = 4;
	/**
	 * Border color of right edge.
	 */    
	public static int RBColor = 5;
	/**
	 * Border style of top edge.
	 */    
	public static int TBStyle = 6;
	/**
	 * Border width of top edge.
	 */    
	public static int TBWidth = 7;
	/**
	 * Border color of top edge.
	 */    
	public static int TBColor = 8;
	/**
	 * Border style of bottom edge.
	 */    
	public static int BBStyle = 9;
	/**
	 * Border width of bottom edge.
	 */    
	public static int BBWidth = 10;
	/**
	 * Border color of bottom edge.
	 */    
	public static int BBColor = 11;
	/**
	 * Background color.
	 */    
	public static int BackColor = 12;
	/**
	 * Foreground color.
	 */    
	public static int ForeColor = 13;
	/**
	 * Font name.
	 */    
	public static int FontName = 14;
	/**
	 * Font size.
	 */    
	public static int FontSize = 15;
	/**
	 * Bold property.
	 */    
	public static int Bold = 16;
	/**
	 * Italic property.
	 */    
	public static int Italic = 17;
	/**
	 * Underline property.
	 */    
	public static int Underline = 18;
	/**
	 * Visibility property.
	 */    
	public static int Visible = 19;
	/**
	 * Horizontal alignment property.
	 */    
	public static int HAlign = 20;
	/**
	 * Vertical alignment property.
	 */    
	public static int VAlign = 21;
	/**
	 * First line indent property.
	 */    
	public static int Indent = 22;

	/**
	 * One slot per property, indexed by the constants above (0 to 22), so the array length must
	 * stay one more than the highest index. A null slot means "not set", and each getter then
	 * returns its defaultValue. Each slot holds a fixed boxed type (Byte, Float, Integer, Short,
	 * Boolean or String), and the getters cast to that type.
	 */
	private Object[] values = new Object[23];

	/**
	 * Default constructor, creates an empty style object.
	 */	
	public CellStyle()
	{
	}

	// Border style codes: 0 none, 1 dotted, 2 dashed, 3 solid, 4 double
	void parseBorderStyle( int type, String s )
	{
		if ( "solid".equalsIgnoreCase( s ) ) {
			values[type] = new Byte( (byte) 3 );
		} else if ( "dashed".equalsIgnoreCase( s ) ) {
			values[type] = new Byte( (byte) 2 );
		} else if ( "dotted".equalsIgnoreCase( s ) ) {
			values[type] = new Byte( (byte) 1 );
		} else if ( "double".equalsIgnoreCase( s ) ) {
			values[type] = new Byte( (byte) 4 );
		} else if ( "none".equalsIgnoreCase( s ) ) {
			values[type] = new Byte( (byte) 0 );
		} else {
			throw new RuntimeException( "uncognized style: " + s );
		}
	}

	/**
	 * Stores the length as a Float. "px" and "pt" keep the number unchanged, "in" multiplies by 72
	 * and "pc" by 12, so "2in" gives 144.0 and "3pc" gives 36.0. A bare number is taken unchanged,
	 * so "12" gives 12.0. A null s throws NullPointerException, because it fails before the try.
	 */
	void parseLength( int type, String s )
	{
		String lower = s.toLowerCase();

		try {
			if ( lower.endsWith( "px" ) || lower.endsWith( "pt" ) ) {
				String number = s.substring( 0, s.length() - 2 );
				values[type] = new Float( number );
			} else if ( lower.endsWith( "in" ) ) {
				String number = s.substring( 0, s.length() - 2 );
				float f = Float.parseFloat( number );
				values[type] = new Float( f * 72.0f );
			} else if ( lower.endsWith( "cm" ) ) {
				String number = s.substring( 0, s.length() - 2 );
				float f = Float.parseFloat( number );
				values[type] = new Float( f * 72.0f / 2.54f );				
			} else if ( lower.endsWith( "mm" ) ) {
				String number = s.substring( 0, s.length() - 2 );
				float f = Float.parseFloat( number );
				values[type] = new Float( f * 72.0f / 25.4f );				
			}
			else if ( lower.endsWith( "pc" ) ) {
				String number = s.substring( 0, s.length() - 2 );
				float f = Float.parseFloat( number );
				values[type] = new Float( f * 12.0f );				
			}
			else {
				values[type] = new Float( lower );
			}
		} catch ( Throwable e ) {
			throw new RuntimeException( "uncognized float: " + s );
		}
	}

	/**
	 * Same unit handling as parseLength, but the converted value is truncated toward zero.
	 * "10.9pt" gives 10 and "0.5in" gives 36.
	 */
	void parseLengthInt( int type, String s )
	{
		String lower = s.toLowerCase();

		try {
			if ( lower.endsWith( "px" ) || lower.endsWith( "pt" ) ) {
				String number = s.substring( 0, s.length() - 2 );
				values[type] = new Integer( (int) Float.parseFloat( number ) );
			} else if ( lower.endsWith( "in" ) ) {
				String number = s.substring( 0, s.length() - 2 );
				float f = Float.parseFloat( number );
				values[type] = new Integer( (int) ( f * 72.0f ) );
			} else if ( lower.endsWith( "cm" ) ) {
				String number = s.substring( 0, s.length() - 2 );
				float f = Float.parseFloat( number );
				values[type] = new Integer( (int) ( f * 72.0f / 2.54f ) );				
			} else if ( lower.endsWith( "mm" ) ) {
				String number = s.substring( 0, s.length() - 2 );
				float f = Float.parseFloat( number );
				values[type] = new Integer( (int) ( f * 72.0f / 25.4f ) );				
			}
			else if ( lower.endsWith( "pc" ) ) {
				String number = s.substring( 0, s.length() - 2 );
				float f = Float.parseFloat( number );
				values[type] = new Integer( (int) ( f * 12.0f ) );				
			}
			else {
				values[type] = new Integer( (int) Float.parseFloat( lower ) );
			}
		} catch ( Throwable e ) {
			throw new RuntimeException( "uncognized int: " + s );
		}
	}

	/**
	 * Colors are stored as 0xRRGGBB ints. A null or empty value is ignored and leaves any earlier
	 * color in place, while any other unrecognised value throws.
	 */
	void parseColor( int type, String s )
	{
		if ( s == null || s.length() == 0 ) return;
		if ( s.startsWith( "#" ) ) {
			String hex = s.substring( 1 );

			try {
				// The hex digits after '#' are parsed as one number, so "#FF8000" gives 0xFF8000.
				// More hex digits than an int can hold make the parse fail.
				int i = Integer.parseInt( hex, 16 );
				values[type] = new Integer( i );
			} catch ( Exception e ) {
				throw new RuntimeException( "uncognized color: " + s );
			}
		} else if ( s.startsWith( "rgb" ) ) {
			try {
				int i = s.indexOf( ',' );
				int j = s.indexOf( ',', i + 1 );
				int r = Integer.parseInt( s.substring( 4, i ).trim() );
				int g = Integer.parseInt( s.substring( i + 1, j ).trim() );
				int b = Integer.parseInt( s.substring( j + 1, s.length() - 1 )
						.trim() );
				// Packs the components as 0xRRGGBB. rgb(255, 128, 0) gives 255*65536 + 128*256 + 0
				// = 16744448 = 0xFF8000.
				int c = r * 256 * 256 + g * 256 + b;
				values[type] = new Integer( c );
			} catch ( Exception e ) {
				throw new RuntimeException( "uncognized color:" + s );
			}
		} else if ( "red".equalsIgnoreCase( s ) ) {
			values[type] = new Integer(0xFF0000);
		} else if ( "Transparent".equalsIgnoreCase( s ) ) {
			values[type] = new Integer(0xFFFFFF);
		} else if ( "blue".equalsIgnoreCase( s ) ) {
			values[type] = new Integer(0x0000FF);
		} else if ( "yellow".equalsIgnoreCase( s ) ) {
			values[type] = new Integer(0xFFFF00);
		} else if ( "Black".equalsIgnoreCase( s ) )    {
			values[type] = new Integer(0x000000);
		} else if ( "White".equalsIgnoreCase( s ) )    {
			values[type] = new Integer(0xFFFFFF);
		} else if ( "Lime".equalsIgnoreCase( s ) )     {
			values[type] = new Integer(0x00FF00);
		} else if ( "Aqua".equalsIgnoreCase( s ) )     {
			values[type] = new Integer(0x00FFFF);
		} else if ( "Fuchsia".equalsIgnoreCase( s ) )  {
			values[type] = new Integer(0xFF00FF);
		} else if ( "Gray".equalsIgnoreCase( s ) )    {
			values[type] = new Integer(0x808080);
		} else if ( "Silver".equalsIgnoreCase( s ) )  {
			values[type] = new Integer(0xC0C0C0);
		} else if ( "Maroon".equalsIgnoreCase( s ) )   {
			values[type] = new Integer(0x800000);
		} else if ( "Olive".equalsIgnoreCase( s ) )   {
			values[type] = new Integer(0x808000);
		} else if ( "Green".equalsIgnoreCase( s ) )   {
			values[type] = new Integer(0x008000);
		} else if ( "Teal".equalsIgnoreCase( s ) )   {
			values[type] = new Integer(0x008080);
		} else if ( "Navy".equalsIgnoreCase( s ) )   {
			values[type] = new Integer(0x000080);
		} else if ( "Purple".equalsIgnoreCase( s ) )   {
			values[type] = new Integer(0x800080);
		} else if ( "skyblue".equalsIgnoreCase( s ) )   {
			values[type] = new Integer(0x87CEEB);
		} else if ( "powderblue".equalsIgnoreCase( s ) ) {
			values[type] = new Integer(0xB0E0E6);
		} else {
			throw new RuntimeException( "uncognized color: " + s );
		}
	}

	/**
	 * Keeps only the first font family. A quoted value yields the text after the opening quote up
	 * to the index Sentence.scanQuotation returns. An unquoted value yields the text before the
	 * first comma, so "Arial, sans-serif" gives "Arial". A null or empty value is ignored.
	 */
	void parseString( int type, String s )
	{		
		if ( s==null || s.length()==0 ) return;

		String value = s;

		try {
			char ch;
			if ( (ch=value.charAt(0)) == '"' || ch=='\''  ) {
				value = value.substring( 1, Sentence.scanQuotation( value, 0 ) );
			} else {
				int pos = value.indexOf( ',' );
				// pos > 0 means a value that starts with a comma is kept whole.
				if ( pos > 0 ) {
					value = value.substring( 0, pos );
				}
			}

			values[type] = value;
		} catch ( Exception e ) {
			throw new RuntimeException( "uncognized string: " + s );
		}
	}

	/**
	 * Set the properties according to a CSS string.
	 * @param css CSS string.
	 */	
	public void fill( String css )
	{
		// Entries are applied one at a time. If one entry throws, the entries before it stay set.
		// A ';' inside a quoted value still ends the entry.
		StringTokenizer st = new StringTokenizer( css, ";" );

		while ( st.hasMoreTokens() ) {
			String line = st.nextToken().trim();
			if ( line.length() == 0 ) continue;

			int pos = line.indexOf( ':' );
			// Skips entries with no colon and entries with nothing after the colon. Because the
			// line is already trimmed, "color: " becomes "color:" and is skipped.
			if ( pos < 0 || pos == line.length() - 1 ) continue;
 
			String key = line.substring( 0, pos ).trim();
			String value = line.substring( pos + 1 ).trim();

			// Strips a trailing "!important" (any case), so "bold !important" becomes "bold". If
			// the value ends in "important" but has no '!', it is kept whole.
			if ( value.toLowerCase().endsWith( "important" ) ) {
				pos = value.indexOf( '!' );

				if ( pos >= 0 ) {
					value = value.substring( 0, pos ).trim();
				}
			}

			// Keys match case-insensitively. Unknown keys are ignored silently, while bad values
			// for known keys throw.
			if ( "border-left-style".equalsIgnoreCase( key ) ) {
				parseBorderStyle( LBStyle, value );
			} else if ( "border-left-width".equalsIgnoreCase( key ) ) {
				parseLength( LBWidth, value );
			} else if ( "border-left-color".equalsIgnoreCase( key ) ) {
				parseColor( LBColor, value );
			} else if ( "border-right-style".equalsIgnoreCase( key ) ) {
				parseBorderStyle( RBStyle, value );
			} else if ( "border-right-width".equalsIgnoreCase( key ) ) {
				parseLength( RBWidth, value );
			} else if ( "border-right-color".equalsIgnoreCase( key ) ) {
				parseColor( RBColor, value );
			} else if ( "border-top-style".equalsIgnoreCase( key ) ) {
				parseBorderStyle( TBStyle, value );
			} else if ( "border-top-width".equalsIgnoreCase( key ) ) {
				parseLength( TBWidth, value );
			} else if ( "border-top-color".equalsIgnoreCase( key ) ) {
				parseColor( TBColor, value );
			} else if ( "border-bottom-style".equalsIgnoreCase( key ) ) {
				parseBorderStyle( BBStyle, value );
			} else if ( "border-bottom-width".equalsIgnoreCase( key ) ) {
				parseLength( BBWidth, value );
			} else if ( "border-bottom-color".equalsIgnoreCase( key ) ) {
				parseColor( BBColor, value );
			} else if ( "background-color".equalsIgnoreCase( key ) ) {
				parseColor( BackColor, value );
			} else if ( "color".equalsIgnoreCase( key ) ) {
				parseColor( ForeColor, value );
			} else if ( "font-family".equalsIgnoreCase( key ) ) {
				parseString( FontName, value );
			} else if ( "font-size".equalsIgnoreCase( key ) ) {
				parseLengthInt( FontSize, value );
				// parseLengthInt stores an Integer, but getFontSize casts the slot to Short, so it
				// must be re-boxed here or getFontSize would throw ClassCastException. shortValue
				// keeps only the low 16 bits, so sizes above 32767 wrap.
				values[FontSize] = new Short( ( (Integer) values[FontSize] )
						.shortValue() );
			} else if ( "font-weight".equalsIgnoreCase( key ) ) {
				// Only "bold" and "bolder" set Bold, and other values such as "normal" or "700"
				// leave the slot unchanged. So fill can turn bold on but never off. Italic and
				// Underline below follow the same rule.
				if ( "bold".equalsIgnoreCase( value )
					|| "bolder".equalsIgnoreCase( value ) ) {
					values[Bold] = Boolean.TRUE;
				}
			} else if ( "font-style".equalsIgnoreCase( key ) ) {
				if ( "italic".equalsIgnoreCase( value ) ) {
					values[Italic] = Boolean.TRUE;
				}
			} else if ( "text-decoration".equalsIgnoreCase( key ) ) {
				if ( "underline".equalsIgnoreCase( value ) ) {
					values[Underline] = Boolean.TRUE;
				}
			} else if ( "visibility".equalsIgnoreCase( key ) ) {
				// Only "hidden" and "visible" are acted on. Any other value is ignored, unlike
				// text-align and vertical-align, which throw.
				if ( "hidden".equalsIgnoreCase( value ) ) {
					values[Visible] = Boolean.FALSE;
				} else if ( "visible".equalsIgnoreCase( value ) ) {
					values[Visible] = Boolean.TRUE;
				}
			} else if ( "text-align".equalsIgnoreCase( key ) ) {
				// Horizontal codes are 0 left, 1 center and 2 right. Any other value, such as
				// "justify", throws.
				if ( "left".equalsIgnoreCase( value ) ) {
					values[HAlign] = new Byte( (byte) 0 );
				} else if ( "center".equalsIgnoreCase( value ) ) {
					values[HAlign] = new Byte( (byte) 1 );
				} else if ( "right".equalsIgnoreCase( value ) ) {
					values[HAlign] = new Byte( (byte) 2 );
				} else {
					throw new RuntimeException( "uncognized text-align:" + value );
				}
			} else if ( "vertical-align".equalsIgnoreCase( key ) ) {
				// Vertical codes are 0 top, 1 middle and 2 bottom, whatever order the tests are
				// written in. Any other value throws.
				if ( "top".equalsIgnoreCase( value ) ) {
					values[VAlign] = new Byte( (byte) 0 );
				} else if ( "bottom".equalsIgnoreCase( value ) ) {
					values[VAlign] = new Byte( (byte) 2 );
				} else if ( "middle".equalsIgnoreCase( value ) ) {
					values[VAlign] = new Byte( (byte) 1 );
				} else {
					throw new RuntimeException( "uncognized vertical-align:" + value );
				}
			} else if ( "text-indent".equalsIgnoreCase( key ) ) {
				// The indent is stored as a Float in the same units parseLength produces.
				parseLength( Indent, value );
			}
		}
	}

	/**
	 * Get the color of bottom border.
	 * @param defaultValue Default color.
	 * @return The color.
	 */	
	public int getBBColor( int defaultValue )
	{
		// Each getter returns defaultValue only when the slot is null. A slot holding a different
		// boxed type would throw ClassCastException here.
		Integer i = (Integer) values[BBColor];
		if ( i == null ) return defaultValue;
		else return i.intValue();
	}

	/**
	 * Get the style of bottom border.
	 * @param defaultValue Default border style.
	 * @return The style.
	 */	
	public byte getBBStyle( byte defaultValue )
	{
		Byte b = (Byte) values[BBStyle];
		if ( b == null ) return defaultValue;
		else return b.byteValue();
	}

	/**
	 * Get the width of bottom border.
	 * @param defaultValue Default border width.
	 * @return The width.
	 */	
	public float getBBWidth( float defaultValue )
	{
		Float f = (Float) values[BBWidth];
		if ( f == null ) return defaultValue;
		else return f.floatValue();
	}

	/**
	 * Get the background color. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default background color .
	 * @return The background color .
	 */		
	public int getBackColor( int defaultValue )
	{
		Integer i = (Integer) values[BackColor];
		if ( i == null ) return defaultValue;
		else return i.intValue();
	}


	/**
	 * Get the bold property. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default bold property.
	 * @return The bold property.
	 */	
	public boolean getBold( boolean defaultValue )
	{
		Boolean b = (Boolean) values[Bold];
		if ( b == null ) return defaultValue;
		else return b.booleanValue();
	}

	/**
	 * Get the font name. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default font name.
	 * @return The font name.
	 */	
	public String getFontName( String defaultValue )
	{
		String s = (String) values[FontName];
		if ( s == null ) return defaultValue;
		else return s;
	}

	/**
	 * Get the font size. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default font size.
	 * @return The font size.
	 */	
	public short getFontSize( short defaultValue )
	{
		Short s = (Short) values[FontSize];
		if ( s == null ) return defaultValue;
		else return s.shortValue();
	}


	/**
	 * Get the foreground color. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default foreground color.
	 * @return The foreground color.
	 */		
	public int getForeColor( int defaultValue )
	{
		Integer i = (Integer) values[ForeColor];
		if ( i == null ) return defaultValue;
		else return i.intValue();
	}

	/**
	 * Get the horizontal alignment (0 left, 1 center, 2 right).
	 * If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default horizontal alignment.
	 * @return The horizontal alignment.
	 */		
	public byte getHAlign( byte defaultValue )
	{
		Byte b = (Byte) values[HAlign];
		if ( b == null ) return defaultValue;
		else return b.byteValue();
	}

	/**
	 * Get the indent for the first line. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default indent for the first line.
	 * @return The indent for the first line.
	 */		
	public float getIndent( float defaultValue )
	{
		Float f = (Float) values[Indent];
		if ( f == null ) return defaultValue;
		else return f.floatValue();
	}

	/**
	 * Get the italic property. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default italic property.
	 * @return The italic property.
	 */	
	public boolean getItalic( boolean defaultValue )
	{
		Boolean b = (Boolean) values[Italic];
		if ( b == null ) return defaultValue;
		else return b.booleanValue();
	}

	/**
	 * Get the color of left border. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default color of left border.
	 * @return The color of left border.
	 */	
	public int getLBColor( int defaultValue )
	{
		Integer i = (Integer) values[LBColor];
		if ( i == null ) return defaultValue;
		else return i.intValue();
	}
	
	/**
	 * Get the style of left border.
	 * If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default style of left border.
	 * @return The style of left border.
	 */	
	public byte getLBStyle( byte defaultValue )
	{
		Byte b = (Byte) values[LBStyle];
		if ( b == null ) return defaultValue;
		else return b.byteValue();
	}

	/**
	 * Get the width of left border. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default width of left border.
	 * @return The width of left border.
	 */	
	public float getLBWidth( float defaultValue )
	{
		Float f = (Float) values[LBWidth];
		if ( f == null ) return defaultValue;
		else return f.floatValue();
	}

	/**
	 * Get the color of right border. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default color of right border.
	 * @return The color of right border.
	 */	
	public int getRBColor( int defaultValue )
	{
		Integer i = (Integer) values[RBColor];
		if ( i == null ) return defaultValue;
		else return i.intValue();
	}

	/**
	 * Get the style of right border.
	 * If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default style of right border.
	 * @return The style of right border.
	 */	
	public byte getRBStyle( byte defaultValue )
	{
		Byte b = (Byte) values[RBStyle];
		if ( b == null ) return defaultValue;
		else return b.byteValue();
	}

	/**
	 * Get the width of right border. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default width of right border.
	 * @return The width of right border.
	 */	
	public float getRBWidth( float defaultValue )
	{
		Float f = (Float) values[RBWidth];
		if ( f == null ) return defaultValue;
		else return f.floatValue();
	}

	/**
	 * Get the color of top border. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default color of top border.
	 * @return The color of top border.
	 */		
	public int getTBColor( int defaultValue )
	{
		Integer i = (Integer) values[TBColor];
		if ( i == null ) return defaultValue;
		else return i.intValue();
	}

	/**
	 * Get the style of top border.
	 * If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default style of top border.
	 * @return The style of top border.
	 */		
	public byte getTBStyle( byte defaultValue )
	{
		Byte b = (Byte) values[TBStyle];
		if ( b == null ) return defaultValue;
		else return b.byteValue();
	}

	/**
	 * Get the width of top border. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default width of top border.
	 * @return The width of top border.
	 */		
	public float getTBWidth( float defaultValue )
	{
		Float f = (Float) values[TBWidth];
		if ( f == null ) return defaultValue;
		else return f.floatValue();
	}

	/**
	 * Get the underline property. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default underline property.
	 * @return Underline property.
	 */		
	public boolean getUnderline( boolean defaultValue )
	{
		Boolean b = (Boolean) values[Underline];
		if ( b == null ) return defaultValue;
		else return b.booleanValue();
	}

	/**
	 * Get the vertical alignment (0 top, 1 middle, 2 bottom).
	 * If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default vertical alignment.
	 * @return The vertical alignment.
	 */		
	public byte getVAlign( byte defaultValue )
	{
		Byte b = (Byte) values[VAlign];
		if ( b == null ) return defaultValue;
		else return b.byteValue();
	}

	/**
	 * Get the visibility. If the value is not set, return the parameter <i>defaultValue</i>.
	 * @param defaultValue Default visibility.
	 * @return The visibility.
	 */	
	public boolean getVisible( boolean defaultValue )
	{
		Boolean b = (Boolean) values[Visible];
		if ( b == null ) return defaultValue;
		else return b.booleanValue();
	}

	/**
	 * Check if no property is set.
	 * @return true if none is set, else false.
	 */	
	public boolean isNull()
	{
		// True for a newly built object. Setters for primitive values always fill their slot, but
		// setFontName(null) leaves FontName empty.
		for( int i = 0; i < values.length; i++ )
		{
			if ( values[i] != null ) return false;
		}
		
		return true;
	}
	
	/**
	 * Set the color of bottom border.
	 * @param color Color to set.
	 */	
	public void setBBColor( int color )
	{
		values[BBColor] = new Integer( color );
	}

	/**
	 * Set the style of bottom border.
	 * @param style Border style to set.
	 */
	public void setBBStyle( byte style )
	{
		values[BBStyle] = new Byte( style );
	}

	/**
	 * Set the width of bottom border.
	 * @param width Border width to set.
	 */	
	public void setBBWidth( float width )
	{
		values[BBWidth] = new Float( width );
	}

	/**
	 * Set the background color.
	 * @param color Color to set.
	 */	
	public void setBackColor( int color )
	{
		values[BackColor] = new Integer( color );
	}

	/**
	 * Set the bold property.
	 * @param bold Status to set.
	 */	
	public void setBold( boolean bold )
	{
		// The shared Boolean constants are reused rather than new instances.
		values[Bold] = bold ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Set the font name.
	 * @param name Font name to set.
	 */	
	public void setFontName( String name )
	{
		// Passing null clears the name, so getFontName then returns its default.
		values[FontName] = name;
	}

	/**
	 * Set the font size.
	 * @param size Font size to set.
	 */	
	public void setFontSize( short size )
	{
		values[FontSize] = new Short( size );
	}

	/**
	 * Set the foreground color.
	 * @param color Color to set.
	 */	
	public void setForeColor( int color )
	{
		values[ForeColor] = new Integer( color );
	}

	/**
	 * Set the horizontal alignment.
	 * @param align Alignment to set.
	 */	
	public void setHAlign( byte align )
	{
		values[HAlign] = new Byte( align );
	}

	/**
	 * Set the indent for the first line.
	 * @param indent Indent to set.
	 */	
	public void setIndent( float indent )
	{
		values[Indent] = new Float( indent );
	}

	/**
	 * Set the italic property.
	 * @param italic Status to set.
	 */	
	public void setItalic( boolean italic )
	{
		values[Italic] = italic ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Set the color of left border.
	 * @param color Color to set.
	 */	
	public void setLBColor( int color )
	{
		values[LBColor] = new Integer( color );
	}

	/**
	 * Set the style of left border.
	 * @param style Style to set.
	 */	
	public void setLBStyle( byte style )
	{
		values[LBStyle] = new Byte( style );
	}

	/**
	 * Set the width of left border.
	 * @param width Width to set.
	 */
	public void setLBWidth( float width )
	{
		values[LBWidth] = new Float( width );
	}

	/**
	 * Set the color of right border.
	 * @param color Color to set.
	 */
	public void setRBColor( int color )
	{
		values[RBColor] = new Integer( color );
	}

	/**
	 * Set the style of right border.
	 * @param style Style to set.
	 */
	public void setRBStyle( byte style )
	{
		values[RBStyle] = new Byte( style );
	}

	/**
	 * Set the width of right border.
	 * @param width Width to set.
	 */
	public void setRBWidth( float width )
	{
		values[RBWidth] = new Float( width );
	}

	/**
	 * Set the color of top border.
	 * @param color Color to set.
	 */
	public void setTBColor( int color )
	{
		values[TBColor] = new Integer( color );
	}

	/**
	 * Set the style of top border.
	 * @param style Style to set.
	 */
	public void setTBStyle( byte style )
	{
		values[TBStyle] = new Byte( style );
	}

	/**
	 * Set the width of top border.
	 * @param width Width to set.
	 */
	public void setTBWidth( float width )
	{
		values[TBWidth] = new Float( width );
	}

	/**
	 * Set the underline property.
	 * @param underline Status to set.
	 */
	public void setUnderline( boolean underline )
	{
		values[Underline] = underline ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * Set the vertical alignment.
	 * @param align Alignment to set.
	 */
	public void setVAlign( byte align )
	{
		values[VAlign] = new Byte( align );
	}

	/**
	 * Set the visibility of the cell.
	 * @param visible True or false.
	 */
	public void setVisible( boolean visible )
	{
		values[Visible] = visible ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * List the properties that are set as "name=value; " pairs.
	 * @return The result string.
	 */	
	public String toString()
	{
		// Lists set slots in index order, each followed by "; ", including the last. With size 12
		// and bold set, the result is "FontSize=12; Bold=true; ". With nothing set, it is "".
		StringBuffer sb = new StringBuffer( 128 );

		for( int i = 0; i < values.length; i++ )
		{
			if ( values[i] == null ) continue;

			if ( i == LBStyle ) {
				sb.append( "LBStyle=" ).append( values[LBStyle] );
			} else if ( i == LBWidth ) {
				sb.append( "LBWidth=" ).append( values[LBWidth] );
			} else if ( i == LBColor ) {
				sb.append( "LBColor=" ).append( values[LBColor] );
			} else if ( i == RBStyle ) {
				sb.append( "RBStyle=" ).append( values[RBStyle] );
			} else if ( i == RBWidth ) {
				sb.append( "RBWidth=" ).append( values[RBWidth] );
			} else if ( i == RBColor ) {
				sb.append( "RBColor=" ).append( values[RBColor] );
			} else if ( i == TBStyle ) {
				sb.append( "TBStyle=" ).append( values[TBStyle] );
			} else if ( i == TBWidth ) {
				sb.append( "TBWidth=" ).append( values[TBWidth] );
			} else if ( i == TBColor ) {
				sb.append( "TBColor=" ).append( values[TBColor] );
			} else if ( i == BBStyle ) {
				sb.append( "BBStyle=" ).append( values[BBStyle] );
			} else if ( i == BBWidth ) {
				sb.append( "BBWidth=" ).append( values[BBWidth] );
			} else if ( i == BBColor ) {
				sb.append( "BBColor=" ).append( values[BBColor] );
			} else if ( i == BackColor ) {
				sb.append( "BackColor=" ).append( values[BackColor] );				
			} else if ( i == ForeColor ) {
				sb.append( "ForeColor=" ).append( values[ForeColor] );				
			} else if ( i == FontName ) {
				sb.append( "FontName=" ).append( values[FontName] );								
			} else if ( i == FontSize ) {
				sb.append( "FontSize=" ).append( values[FontSize] );												
			} else if ( i == Bold ) {
				sb.append( "Bold=" ).append( values[Bold] );
			} else if ( i == Italic ) {
				sb.append( "Italic=" ).append( values[Italic] );
			} else if ( i == Underline ) {
				sb.append( "Underline=" ).append( values[Underline] );
			} else if ( i == Visible ) {
				sb.append( "Visible=" ).append( values[Visible] );
			} else if ( i == HAlign ) {
				sb.append( "HAlign=" ).append( values[HAlign] );
			} else if ( i == VAlign ) {
				sb.append( "VAlign=" ).append( values[VAlign] );
			} else if ( i == Indent ) {
				sb.append( "Indent=" ).append( values[Indent] );
			}
			sb.append( "; " );
		}

		return sb.toString();
	}
}
