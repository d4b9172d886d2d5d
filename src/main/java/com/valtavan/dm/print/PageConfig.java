package com.valtavan.dm.print;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Page settings in millimetres: a paper code, a stored width and height, four margins and an
 * orientation. Because the class is Externalizable, concrete subclasses need a public no-argument
 * constructor, and the byte layout of writeExternal is the stored format.
 */
public abstract class PageConfig implements Externalizable{

    /**
     * getPageFormat tests only for LANDSCAPE, so any orientation value other than 0 prints
     * portrait.
     */
    public static final byte PORTRAIT = 1;

    public static final byte LANDSCAPE = 0;
    public static final float UNLIMITED_SIZE = Float.POSITIVE_INFINITY;
    /**
     * This code has no case in getPaperWidth or getPaperHeight, so getPageFormat uses the stored
     * paperWidth and paperHeight for it.
     */
    public static final short USER_PAPERSIZE = (short)0x100;
    public static final short LETTER_PAPERSIZE = (short)0x1;  // Letter 8 12 x 11
    public static final short LETTER_SMALL_PAPERSIZE = (short)0x2; // Letter small 8 12 x 11
    public static final short TABLOID_PAPERSIZE = (short)0x3;  // Tabloid 11x17
    public static final short LEDGER_PAPERSIZE = (short)0x4;  // Ledger 11 x 17 in
    public static final short LEGAL_PAPERSIZE = (short)0x5;  // Legal 8 12 x 14
    public static final short STATEMENT_PAPERSIZE = (short)0x6;  // Statement 5 12 x 8 12
    public static final short EXECUTIVE_PAPERSIZE = (short)0x7;  // Executive 7 14 x 10r1/2
    public static final short A3_PAPERSIZE = (short)0x8;  // A3 297 x 420 mm
    public static final short A4_PAPERSIZE = (short)0x9;  // A4 210 x 297 mm
    public static final short A4_SMALL_PAPERSIZE = (short)0xa; // A4 small 210 x 297 mm
    public static final short A5_PAPERSIZE = (short)0xb;  // A5 148 x 210 mm
    public static final short B4_JIS_PAPERSIZE = (short)0xc;  // B4 (JIS) 257 x 364 mm
    public static final short B5_JIS_PAPERSIZE = (short)0xd;  // B5 (JIS) 182 x 257 mm
    public static final short FOLIO_PAPERSIZE = (short)0xe;  // Folio 8 12 x 13 inches 215.9 x 330.2 mm
    public static final short QUARTO_PAPERSIZE = (short)0xf;  // Quarto 215 x 275 mm
    public static final short IN_10x14_PAPERSIZE = (short)0x10; // 10 x 14 inches 254.0 x 355.6 mm
    public static final short IN_11x17_PAPERSIZE = (short)0x11; // 11 x 17 inches 279.4 x 431.8 mm
    public static final short NOTE_PAPERSIZE = (short)0x12; // Note 8 12 x 11 inches 215.9 x 279.4 mm
    public static final short ENVELOPE_9_PAPERSIZE = (short)0x13; // #9 Envelope
    public static final short ENVELOPE_10_PAPERSIZE  = (short)0x14; // #10 Envelope
    public static final short ENVELOPE_11_PAPERSIZE  = (short)0x15; // #11 Envelope
    public static final short ENVELOPE_12_PAPERSIZE  = (short)0x16; // #12 Envelope
    public static final short ENVELOPE_14_PAPERSIZE  = (short)0x17; // #14 Envelope
    public static final short C_PAPERSIZE  = (short)0x18; // C size sheet
    public static final short D_PAPERSIZE = (short)0x19; // D size sheet
    public static final short E_PAPERSIZE = (short)0x1a; // E size sheet
    public static final short ENVELOPE_DL_PAPERSIZE = (short)0x1b; // Envelope DL 110 x 220mm
    public static final short ENVELOPE_C5_PAPERSIZE = (short)0x1c; // Envelope C5 162 x 229 mm
    public static final short ENVELOPE_C3_PAPERSIZE  = (short)0x1d; // Envelope C3  324 x 458 mm
    public static final short ENVELOPE_C4_PAPERSIZE  = (short)0x1e; // Envelope C4  229 x 324 mm
    public static final short ENVELOPE_C6_PAPERSIZE  = (short)0x1f; // Envelope C6  114 x 162 mm
    public static final short ENVELOPE_C6_C5_PAPERSIZE = (short)0x20; // Envelope C65 114 x 229 mm
    public static final short B4_ISO_PAPERSIZE = (short)0x21; // B4 (ISO)  250 x 353 mm
    /**
     * B4_PAPERSIZE, B5_PAPERSIZE and B6_PAPERSIZE share their values with the ISO constants. The
     * switches can therefore list only one name per value, because a second case label with the
     * same value does not compile.
     */
    public static final short B4_PAPERSIZE = (short)0x21; // same as B4 (ISO)
    public static final short B5_ISO_PAPERSIZE = (short)0x22; // B5 (ISO) Envelope 176 x 250 mm
    public static final short B5_PAPERSIZE = (short)0x22; // same as B5 (ISO)
    public static final short B6_ISO_PAPERSIZE = (short)0x23; // B6 (ISO)  125 x 176 mm
    public static final short B6_PAPERSIZE = (short)0x23; // same as B6 (ISO)
    public static final short ENVELOPE_ITALY_PAPERSIZE  = (short)0x24; // Envelope 110 x 230 mm
    public static final short ENVELOPE_MONARCH_PAPERSIZE = (short)0x25; // 3 7 8 x 7 1 2 inches 190.5 x 98.425 mm
    public static final short ENVELOPE_PERSONAL_PAPERSIZE = (short)0x26; // 92.075 x 165.1 mm
    public static final short US_STD_FANFOLD_PAPERSIZE = (short)0x27;// 15 7 8 x 11 inches 377.825 x 279.4 mm
    public static final short GERMAN_STD_FANFOLD_PAPERSIZE  = (short)0x28; // 8 12 x 12 in 215.9 x 304.8 mm
    public static final short GERMAN_LEGAL_FANFOLD_PAPERSIZE =(short)0x29; // 8 12 x 13 in 215.9 x 330.2 mm
    /**
     * Both size switches refer to this constant by this exact spelling.
     */
    public static final short JAPANESE_POSTCARD_PAPERSISE =(short)0x2b; // 100 x 148 mm
    public static final short IN_9x11_PAPERSIZE = (short)0x2c;  // 9  x 11 in
    public static final short IN_10x11_PAPERSIZE = (short)0x2d;  // 10 x 11 in
    public static final short IN_15x11_PAPERSIZE = (short)0x2e;  // 15 x 11 in
    public static final short ENVELOPE_INVITE_PAPERSIZE = (short)0x2f; // Envelope Invite 220 x 220 mm
    public static final short LETTER_EXTRA_PAPERSIZE = (short)0x32; // letter extra 9 12 x 12 in 241.3 x 304.8 mm
    public static final short LEGAL_EXTRA_PAPERSIZE = (short)0x33; // legal extra 9 12 x 15 in 241.3 x 381 mm
    public static final short TABLOID_EXTRA_PAPERSIZE = (short)0x34; // tabloid extra 11.69 x 18 in 297 x 457.2 mm
    public static final short A4_EXTRA_PAPERSIZE = (short)0x35;  // A4 extra 9.27 x 12.69 in 235 x 322 mm
    public static final short LETTER_TRANSVERSE_PAPERSIZE = (short)0x36;  // letter transverse 8.5 x 11 in 215.9 x 279.4 mm
    public static final short A4_TRANSVERSE_PAPERSIZE = (short)0x37;  // A4 transverse 210x297 mm
    public static final short LETTER_EXTRA_TRANSVERSE_PAPERSIZE = (short)0x38;
    public static final short SUPER_A_A4_PAPERSIZE = (short)0x39; // Super A 227x356mm
    public static final short SUPER_B_A3_PAPERSIZE = (short)0x3a; // Super B 305x487mm
    public static final short LETTER_PLUS_PAPERSIZE = (short)0x3b; // letter plus 8.5 x 12.69 in 215x322mm
	public static final short A4_PLUS_PAPERSIZE = (short)0x3c;  // A4 plus 210x330 mm
	public static final short A5_TRANSVERSE_PAPERSIZE = (short)0x3d;  // A5 transverse 148x210 mm
    public static final short B5_JIS_TRANSVERSE_PAPERSIZE = (short)0x3e;  //  B5 (JIS) transverse  182x257 mm
    public static final short A3_EXTRA_PAPERSIZE = (short)0x3f;	   // A3 extra 322x445 mm
	public static final short A5_EXTRA_PAPERSIZE = (short)0x40;    // A5 extra 174x235 mm
	public static final short B5_ISO_EXTRA_PAPERSIZE = (short)0x41;    // B5 (ISO) extra 201x276 mm
    public static final short A2_PAPERSIZE = (short)0x42;	   //  A2 420x594 mm
    public static final short A3_TRANSVERSE_PAPERSIZE = (short)0x43;  //  A3 transverse 297x420mm 
	public static final short A3_EXTRA_TRANSVERSE_PAPERSIZE = (short)0x44;	   //  A3 extra transverse 322x445 mm
	public static final short DBL_JAPANESE_POSTCARD_PAPERSIZE = (short)0x45;  // Double Japan postcard 200 x 148 mm 
	public static final short A6_PAPERSIZE = (short)0x46;    // A6 105 x 148 mm  
	public static final short LETTER_ROTATED_PAPERSIZE = (short)0x4b;   //  Letter Rotated 11  x 8.5  in
    public static final short A3_ROTATED_PAPERSIZE = (short)0x4c; //  A3 Rotated 420 x 297 mm
    public static final short A4_ROTATED_PAPERSIZE = (short)0x4d;   //  A4 Rotated 297 x 210 mm 
    public static final short A5_ROTATED_PAPERSIZE = (short)0x4e;   //  A5 Rotated 210 x 148 mm 
    public static final short B4_JIS_ROTATED_PAPERSIZE = (short)0x4f;   //  B4 (JIS) rotated 364  x 257 mm
    public static final short B5_JIS_ROTATED_PAPERSIZE = (short)0x50;   //  B5 (JIS) rotated 257  x 182 mm
	public static final short JAPANESE_POSTCARD_ROTATED_PAPERSIZE = (short)0x51; // Japanese Postcard Rotated 148 x 100 mm
	public static final short DBL_JAPANESE_POSTCARD_ROTATED_PAPERSIZE = (short)0x52;//Double Japanese Postcard Rotated 148 x 200 mm
	public static final short A6_ROTATED_PAPERSIZE = (short)0x53;    // A6 Rotated 148 x 105 mm
	public static final short B6_JIS_PAPERSIZE = (short)0x58;    // B6 (JIS) 128 x 182 mm  
	public static final short B6_JIS_ROTATED_PAPERSIZE = (short)0x59;    // B6 (JIS) Rotated 182 x 128 mm 
	public static final short IN_12x11_PAPERSIZE = (short)0x5a;  // 12  x 11 in  
	public static final short B3_PAPERSIZE = (short)0x270f; // B3 353 x 500 mm
    
   
    /**
     * Margin left
     */
    private float leftMargin;

    /**
     * Margin right
     */
    private float rightMargin;

    /**
     * Margin top
     */
    private float topMargin;

    /**
     * Margin bottom
     */
    private float bottomMargin;

    /**
     * Print orientation
     */
    private byte orientation;

    /**
     * Paper, also refers to paper size.
     * { LETTER_PAPERSIZE, LETTER_SMALL_PAPERSIZE, A4_PAPERSIZE } and etc.
     */
    private short paper;

    /**
     * Paper width
     */
    private float paperWidth;

    /**
     * Paper height
     */
    private float paperHeight;

    /**
     * This value is checked against the stream on deserialization, even for Externalizable
     * classes. Changing it makes previously written objects unreadable.
     */
    private static final long serialVersionUID = 82857881736578L;

    /**
     * Constructor
     */
    public PageConfig(){
        // The stored size matches A4. Switching to a code with no table entry without also setting
        // a size therefore still gives 210 x 297 mm. Margins are 19 mm left and right and 25 mm
        // top and bottom.
        paper = A4_PAPERSIZE;
        paperWidth = 210;
        paperHeight = 297;
        leftMargin = 19;
        rightMargin = 19;
        topMargin = 25;
        bottomMargin = 25;
        orientation = PORTRAIT;

    }

    /**
     * Get margin bottom
     * @return
     */
    public float getBottomMargin(){
        return bottomMargin;
    }

    /**
     * Get left margin
     * @return
     */
    public float getLeftMargin(){
        return leftMargin;
    }

    /**
     * Get print orientation
     * @return
     */
    public byte getOrientation(){
        return orientation;
    }

    /**
     * Get PageFormat object
     * @return
     */
    public PageFormat getPageFormat(){
        // For a paper code with a table entry, the table size wins. The stored paperWidth and
        // paperHeight are used only when the code has no entry, such as USER_PAPERSIZE. For A4
        // with the default margins, the paper is 595.28 x 841.89 points. Its imageable area starts
        // at (53.86, 70.87) and measures 487.56 x 700.16.
        double w = getPaperWidth(paper,paperWidth);
        double h = getPaperHeight(paper,paperHeight);
        double paperW = mmToPixel(w);
        double paperH = mmToPixel(h);
        // This local Paper shadows the paper field, so from here on the name refers to the new
        // object. The field must be read before this line.
        Paper paper = new Paper();
        paper.setSize(paperW,paperH);
        double x = mmToPixel(leftMargin);
        double y = mmToPixel(topMargin);
        // Margins are subtracted in millimetres before conversion, and w and h are reused for the
        // imageable size. For A4, 210 - 19 - 19 = 172 mm becomes 487.56 points. Margins wider than
        // the paper give a negative width or height.
        w = mmToPixel(w -leftMargin -rightMargin);
        h = mmToPixel(h-topMargin-bottomMargin);
        paper.setImageableArea(x,y,w,h);
        PageFormat pf = new PageFormat();
        // Only LANDSCAPE maps to landscape; PORTRAIT and any other byte give portrait. The Paper
        // is always built with the table's width and height, and PageFormat swaps them for
        // landscape.
        if(orientation == LANDSCAPE){
            pf.setOrientation(PageFormat.LANDSCAPE);
        }
        else{
            pf.setOrientation(PageFormat.PORTRAIT);
        }
        pf.setPaper(paper);
        return pf;
    }

    /**
     * Get available paper
     * @return
     */
    public short getPaper(){
        return paper;
    }

    /**
     * Get height (in millimetre) of specified paper
     * @param paper
     * @param defaultHeight
     * @return
     */
    public static double getPaperHeight(int paper, float defaultHeight){
        // Returns millimetres. Values such as 431.79999999999995 are inch sizes multiplied by 25.4
        // in double arithmetic (17 x 25.4). Every case here needs a matching case in
        // getPaperWidth. The ROTATED codes return their base size with height and width swapped,
        // while the TRANSVERSE codes return the same pair as their base size.
        switch(paper){
            case LETTER_PAPERSIZE:
            case LETTER_SMALL_PAPERSIZE:
                return 279.4;
            case TABLOID_PAPERSIZE:
            case LEDGER_PAPERSIZE:
                return 431.79999999999995;
            case LEGAL_PAPERSIZE:
                return 355.59999999999997;
            case STATEMENT_PAPERSIZE:
                return 215.89999999999998;
            case EXECUTIVE_PAPERSIZE:
                return 266.7;
            case A3_PAPERSIZE:
                return 420.0;
            case A4_PAPERSIZE:
            case A4_SMALL_PAPERSIZE:
                return 297.0;
            case A5_PAPERSIZE:
                return 210.0;
            case B4_JIS_PAPERSIZE:
                return 364.0;
            case B5_JIS_PAPERSIZE:
                return 257.0;
            case FOLIO_PAPERSIZE:
                return 330.2;
            case QUARTO_PAPERSIZE:
                return 275.0;
            case IN_10x14_PAPERSIZE:
                return 355.59999999999997;
            case IN_11x17_PAPERSIZE:
                return 431.79999999999995;
            case NOTE_PAPERSIZE:
                return 279.4;
            case ENVELOPE_9_PAPERSIZE:
                return 225.42499999999998;
            case ENVELOPE_10_PAPERSIZE:
                return 241.29999999999998;
            case ENVELOPE_11_PAPERSIZE:
                return 263.525;
            case ENVELOPE_12_PAPERSIZE:
                return 279.4;
            case ENVELOPE_14_PAPERSIZE:
                return 292.09999999999997;
            case C_PAPERSIZE:
                return 558.8;
            case D_PAPERSIZE:
                return 863.5999999999999;
            case E_PAPERSIZE:
                return 1117.6;
            case ENVELOPE_DL_PAPERSIZE:
                return 220.0;
            case ENVELOPE_C5_PAPERSIZE:
                return 229.0;
            case ENVELOPE_C3_PAPERSIZE:
                return 458.0;
            case ENVELOPE_C4_PAPERSIZE:
                return 324.0;
            case ENVELOPE_C6_PAPERSIZE:
                return 162.0;
            case ENVELOPE_C6_C5_PAPERSIZE:
                return 229.0;
            case B4_ISO_PAPERSIZE:
                return 353.0;
            case B5_ISO_PAPERSIZE:
                return 250.0;
            case B6_ISO_PAPERSIZE:
                return 176.0;
            case ENVELOPE_ITALY_PAPERSIZE:
                return 230.0;
            case ENVELOPE_MONARCH_PAPERSIZE:
                return 190.5;
            case ENVELOPE_PERSONAL_PAPERSIZE:
                return 165.1;
            case US_STD_FANFOLD_PAPERSIZE:
                return 279.4;
            case GERMAN_STD_FANFOLD_PAPERSIZE:
                return 304.79999999999995;
            case GERMAN_LEGAL_FANFOLD_PAPERSIZE:
                return 330.2;
            case JAPANESE_POSTCARD_PAPERSISE:
                return 148.0;
            case IN_9x11_PAPERSIZE:
                return 279.4;
            case IN_10x11_PAPERSIZE:
                return 279.4;
            case IN_15x11_PAPERSIZE:
                return 279.4;
            case ENVELOPE_INVITE_PAPERSIZE:
                return 220.0;
            case LETTER_EXTRA_PAPERSIZE:
                return 304.79999999999995;
            case LEGAL_EXTRA_PAPERSIZE:
                return 381.0;
            case TABLOID_EXTRA_PAPERSIZE:
                return 457.2;
            case A4_EXTRA_PAPERSIZE:
                return 322.0;
            case LETTER_TRANSVERSE_PAPERSIZE:
                return 279.4;
            case A4_TRANSVERSE_PAPERSIZE:
                return 297.0;
            case LETTER_EXTRA_TRANSVERSE_PAPERSIZE:
                return 304.79999999999995;
            case SUPER_A_A4_PAPERSIZE:
                return 356.0;
            case SUPER_B_A3_PAPERSIZE:
                return 487.0;
            case LETTER_PLUS_PAPERSIZE:
                return 322.2625;
            case A4_PLUS_PAPERSIZE:
                return 330.0;
            case A5_TRANSVERSE_PAPERSIZE:
                return 210.0;
            case B5_JIS_TRANSVERSE_PAPERSIZE:
                return 257.0;
            case A3_EXTRA_PAPERSIZE:
                return 445.0;
            case A5_EXTRA_PAPERSIZE:
                return 235.0;
            case B5_ISO_EXTRA_PAPERSIZE:
                return 276.0;
            case A2_PAPERSIZE:
                return 594.0;
            case A3_TRANSVERSE_PAPERSIZE:
                return 420.0;
            case A3_EXTRA_TRANSVERSE_PAPERSIZE:
                return 445.0;
            case DBL_JAPANESE_POSTCARD_PAPERSIZE:
                return 148.0;
            case A6_PAPERSIZE:
                return 148.0;
            case LETTER_ROTATED_PAPERSIZE:
                return 215.89999999999998;
            case A3_ROTATED_PAPERSIZE:
                return 297.0;
            case A4_ROTATED_PAPERSIZE:
                return 210.0;
            case A5_ROTATED_PAPERSIZE:
                return 148.0;
            case B4_JIS_ROTATED_PAPERSIZE:
                return 257.0;
            case B5_JIS_ROTATED_PAPERSIZE:
                return 182.0;
            case JAPANESE_POSTCARD_ROTATED_PAPERSIZE:
                return 100.0;
            case DBL_JAPANESE_POSTCARD_ROTATED_PAPERSIZE:
                return 200.0;
            case A6_ROTATED_PAPERSIZE:
                return 105.0;
            case B6_JIS_PAPERSIZE:
                return 182.0;
            case B6_JIS_ROTATED_PAPERSIZE:
                return 128.0;
            case IN_12x11_PAPERSIZE:
                return 279.4;
            case B3_PAPERSIZE:
                return 500.0;
            // Codes with no case fall back to the caller's value, widened from float. This
            // includes USER_PAPERSIZE and any value between the defined constants.
            default:
                return defaultHeight;
        }
    }

    /**
     * Get paper height
     * @return
     */
    public float getPaperHeight(){
        // Returns the stored height, which setPaper does not update. For a known paper code, the
        // height actually printed comes from the static getPaperHeight(int, float).
        return paperHeight;
    }

    /**
     * Get width (in millimetre) of specified paper
     * @param paper
     * @param defaultWidth
     * @return
     */
    public static double getPaperWidth(int paper, float defaultWidth){
        // Returns millimetres and pairs case for case with getPaperHeight. A code added to one
        // switch but not the other gets a table value in one direction and the caller's default in
        // the other.
        switch(paper){
            case LETTER_PAPERSIZE:
            case LETTER_SMALL_PAPERSIZE:
                return 215.89999999999998;
            case TABLOID_PAPERSIZE:
            case LEDGER_PAPERSIZE:
                return 279.4;
            case LEGAL_PAPERSIZE:
                return 215.89999999999998;
            case STATEMENT_PAPERSIZE:
                return 139.7;
            case EXECUTIVE_PAPERSIZE:
                return 184.14999999999998;
            case A3_PAPERSIZE:
                return 297.0;
            case A4_PAPERSIZE:
            case A4_SMALL_PAPERSIZE:
                return 210.0;
            case A5_PAPERSIZE:
                return 148.0;
            case B4_JIS_PAPERSIZE:
                return 257.0;
            case B5_JIS_PAPERSIZE:
                return 182.0;
            case FOLIO_PAPERSIZE:
                return 215.89999999999998;
            case QUARTO_PAPERSIZE:
                return 215.0;
            case IN_10x14_PAPERSIZE:
                return 254.0;
            case IN_11x17_PAPERSIZE:
                return 279.4;
            case NOTE_PAPERSIZE:
                return 215.89999999999998;
            case ENVELOPE_9_PAPERSIZE:
                return 98.425;
            case ENVELOPE_10_PAPERSIZE:
                return 104.77499999999999;
            case ENVELOPE_11_PAPERSIZE:
                return 114.3;
            case ENVELOPE_12_PAPERSIZE:
                return 120.64999999999999;
            case ENVELOPE_14_PAPERSIZE:
                return 127.0;
            case C_PAPERSIZE:
                return 431.79999999999995;
            case D_PAPERSIZE:
                return 558.8;
            case E_PAPERSIZE:
                return 863.5999999999999;
            case ENVELOPE_DL_PAPERSIZE:
                return 110.0;
            case ENVELOPE_C5_PAPERSIZE:
                return 162.0;
            case ENVELOPE_C3_PAPERSIZE:
                return 324.0;
            case ENVELOPE_C4_PAPERSIZE:
                return 229.0;
            case ENVELOPE_C6_PAPERSIZE:
                return 114.0;
            case ENVELOPE_C6_C5_PAPERSIZE:
                return 114.0;
            case B4_ISO_PAPERSIZE:
                return 250.0;
            case B5_ISO_PAPERSIZE:
                return 176.0;
            case B6_ISO_PAPERSIZE:
                return 125.0;
            case ENVELOPE_ITALY_PAPERSIZE:
                return 110.0;
            case ENVELOPE_MONARCH_PAPERSIZE:
                return 98.425;
            case ENVELOPE_PERSONAL_PAPERSIZE:
                return 92.07499999999999;
            case US_STD_FANFOLD_PAPERSIZE:
                return 377.825;
            case GERMAN_STD_FANFOLD_PAPERSIZE:
                return 215.89999999999998;
            case GERMAN_LEGAL_FANFOLD_PAPERSIZE:
                return 215.89999999999998;
            case JAPANESE_POSTCARD_PAPERSISE:
                return 100.0;
            case IN_9x11_PAPERSIZE:
                return 228.6;
            case IN_10x11_PAPERSIZE:
                return 254.0;
            case IN_15x11_PAPERSIZE:
                return 381.0;
            case ENVELOPE_INVITE_PAPERSIZE:
                return 220.0;
            case LETTER_EXTRA_PAPERSIZE:
                return 241.29999999999998;
            case LEGAL_EXTRA_PAPERSIZE:
                return 241.29999999999998;
            case TABLOID_EXTRA_PAPERSIZE:
                return 296.8625;
            case A4_EXTRA_PAPERSIZE:
                return 235.0;
            case LETTER_TRANSVERSE_PAPERSIZE:
                return 215.89999999999998;
            case A4_TRANSVERSE_PAPERSIZE:
                return 210.0;
            case LETTER_EXTRA_TRANSVERSE_PAPERSIZE:
                return 241.29999999999998;
            case SUPER_A_A4_PAPERSIZE:
                return 227.0;
            case SUPER_B_A3_PAPERSIZE:
                return 305.0;
            case LETTER_PLUS_PAPERSIZE:
                return 215.89999999999998;
            case A4_PLUS_PAPERSIZE:
                return 210.0;
            case A5_TRANSVERSE_PAPERSIZE:
                return 148.0;
            case B5_JIS_TRANSVERSE_PAPERSIZE:
                return 182.0;
            case A3_EXTRA_PAPERSIZE:
                return 322.0;
            case A5_EXTRA_PAPERSIZE:
                return 174.0;
            case B5_ISO_EXTRA_PAPERSIZE:
                return 201.0;
            case A2_PAPERSIZE:
                return 420.0;
            case A3_TRANSVERSE_PAPERSIZE:
                return 297.0;
            case A3_EXTRA_TRANSVERSE_PAPERSIZE:
                return 322.0;
            case DBL_JAPANESE_POSTCARD_PAPERSIZE:
                return 200.0;
            case A6_PAPERSIZE:
                return 105.0;
            case LETTER_ROTATED_PAPERSIZE:
                return 279.4;
            case A3_ROTATED_PAPERSIZE:
                return 420.0;
            case A4_ROTATED_PAPERSIZE:
                return 297.0;
            case A5_ROTATED_PAPERSIZE:
                return 210.0;
            case B4_JIS_ROTATED_PAPERSIZE:
                return 364.0;
            case B5_JIS_ROTATED_PAPERSIZE:
                return 257.0;
            case JAPANESE_POSTCARD_ROTATED_PAPERSIZE:
                return 148.0;
            case DBL_JAPANESE_POSTCARD_ROTATED_PAPERSIZE:
                return 148.0;
            case A6_ROTATED_PAPERSIZE:
                return 148.0;
            case B6_JIS_PAPERSIZE:
                return 128.0;
            case B6_JIS_ROTATED_PAPERSIZE:
                return 182.0;
            case IN_12x11_PAPERSIZE:
                return 304.79999999999995;
            case B3_PAPERSIZE:
                return 353.0;
            default:
                return defaultWidth;
        }
    }

    /**
     * Get paper width
     * @return
     */
    public float getPaperWidth(){
        // Returns the stored width, which setPaper does not update. For a known paper code, the
        // width actually printed comes from the static getPaperWidth(int, float).
        return paperWidth;
    }

    /**
     * Get margin right
     * @return
     */
    public float getRightMargin(){
        return rightMargin;
    }

    /**
     * Get top margin
     * @return
     */
    public float getTopMargin(){
        return topMargin;
    }

    /**
     * Convert millimetre to pixels
     * @param x
     * @return
     */
    public static final double mmToPixel(double x)
    {
        // Multiplies by 72 points per inch over 25.4 mm per inch, so 25.4 mm gives 72 and 210 mm
        // gives 595.28. PageFormat and Paper work in these 1/72-inch units.
        return (x * (double) 72 / 25.4);
    }

    /**
     * Convert pixels to millimetre
     * @param x
     * @return
     */
    public static final double pixelToMM(double x)
    {
        // This is the inverse of mmToPixel: 72 gives 25.4 and 595.28 gives 210.
        return (x * 25.4 / (double) 72);
    }

    /**
     * Read object with externalizable method
     * @param in ObjectInput
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException{
        /**
         * read version #
         */
        in.readByte();
        // The version byte before this line is read and discarded, so any value is accepted.
        // Fields must be read in exactly the order writeExternal writes them, and no value is
        // range-checked.
        paper = in.readShort();
        paperWidth = in.readFloat();
        paperHeight = in.readFloat();
        leftMargin = in.readFloat();
        rightMargin = in.readFloat();
        topMargin = in.readFloat();
        bottomMargin = in.readFloat();
        orientation = in.readByte();
    }

    /**
     * Set bottom margin
     * @param bottomMargin float
     */
    public void setBottomMargin(float bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    /**
     * Set left margin
     * @param leftMargin float
     */
    public void setLeftMargin(float leftMargin) {
        // Margins are in millimetres and are not checked against the paper size.
        this.leftMargin = leftMargin;
    }

    /**
     * Set orientation
     * @param orient byte
     */
    public void setOrientation(byte orient){
        this.orientation = orient;
    }

    /**
     * Set paper
     * @param paper short
     */
    public void setPaper(short paper) {
        // Only the code changes; the stored width and height stay as they were. They matter only
        // if the new code has no table entry.
        this.paper = paper;
    }

    /**
     * Set paper height
     * @param paperHeight float
     */
    public void setPaperHeight(float paperHeight) {
        this.paperHeight = paperHeight;
    }

    /**
     * Set paper size
     * @param paperWidth float
     * @param paperHeight float
     */
    public void setPaperSize(float paperWidth, float paperHeight){
        // These sizes take effect in getPageFormat only while the paper code has no entry in the
        // size tables.
        this.paperWidth = paperWidth;
        this.paperHeight = paperHeight;
    }

    /**
     * Set paper width
     * @param paperWidth float
     */
    public void setPaperWidth(float paperWidth) {
        this.paperWidth = paperWidth;
    }

    /**
     * Set right margin
     * @param rightMargin float
     */
    public void setRightMargin(float rightMargin) {
        this.rightMargin = rightMargin;
    }

    /**
     * Set top margin
     * @param topMargin float
     */
    public void setTopMargin(float topMargin) {
        this.topMargin = topMargin;
    }

    /**
     * Write object with externalizable method
     * @param out ObjectOutput
     * @throws IOException
     */
    public void writeExternal(ObjectOutput out)
            throws IOException{
        /**
         * version #
         */
        out.writeByte(1);
        // The stream layout is one version byte, a short paper code, six floats and one
        // orientation byte, 28 bytes in all. The floats are width, height, left, right, top and
        // bottom, in that order, and readExternal depends on it.
        out.writeShort(paper);
        out.writeFloat(paperWidth);
        out.writeFloat(paperHeight);
        out.writeFloat(leftMargin);
        out.writeFloat(rightMargin);
        out.writeFloat(topMargin);
        out.writeFloat(bottomMargin);
        out.writeByte(orientation);
    }
}
