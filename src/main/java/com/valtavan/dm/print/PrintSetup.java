package com.valtavan.dm.print;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Adds zoom mode and alignment to the page settings. They are stored after the base fields, with
 * their own version byte.
 */
public class PrintSetup extends PageConfig{

    /**
     * Horizontal align left
     */
    public static final byte HALIGN_LEFT = 0;

    /**
     * Horizontal align center
     */
    public static final byte HALIGN_CENTER = 1;

    /**
     * Horizontal align right
     */
    public static final byte HALIGN_RIGHT = 2;

    /**
     * Vertical align top
     */
    public static final byte VALIGN_TOP = 0;

    /**
     * Vertical align center
     */
    public static final byte VALIGN_CENTER = 1;

    /**
     * Vertical align bottom
     */
    public static final byte VALIGN_BOTTOM = 2;

    /**
     * Do not zoom grid
     */
    public static final byte ZOOM_NONE = 1;
    /**
     * Specifies grid width fit paper
     */
    public static final byte ZOOM_WIDTH = 2;

    /**
     * Specifies grid height fit paper
     */
    public static final byte ZOOM_HEIGHT = 3;

    /**
     * The grid zoom mode
     */
    private byte zoomMode = ZOOM_NONE;

    /**
     * The grid horizontal align mode
     */
    private byte hAlign = HALIGN_CENTER;

    /**
     * The grid vertical align mode
     */
    private byte vAlign = VALIGN_TOP;

    /**
     * This has the same value as in PageConfig, but each class in the hierarchy is checked against
     * its own value. Changing this one breaks reading earlier PrintSetup streams.
     */
    private static final long serialVersionUID = 82857881736578L;

    /**
     * Constructor
     */
    public PrintSetup(){
    }

    /**
     * Get horizontal align mode
     * @return
     */
    public byte getHAlign(){
        return hAlign;
    }

    /**
     * Get vertical align mode
     * @return
     */
    public byte getVAlign(){
        return vAlign;
    }

    /**
     * Get zoom mode
     * @return
     */
    public byte getZoomMode(){
        return zoomMode;
    }

    /**
     * Read object with externalizable method
     * @param in ObjectInput
     * @throws IOException
     * @throws ClassNotFoundException
     */
    public void readExternal(ObjectInput in)
                throws IOException, ClassNotFoundException{
        // Base fields come first, matching writeExternal.
        super.readExternal(in);
        /**
         * read version #
         */
        in.readByte();
        // The byte read just before this is a version marker and is discarded.
        zoomMode = in.readByte();
        hAlign = in.readByte();
        vAlign = in.readByte();
    }

    /**
     * Set horizontal align mode
     * @param align byte
     */
    public void setHAlign(byte align) {
        hAlign = align;
    }

    /**
     * Set vertical align mode
     * @param align byte
     */
    public void setVAlign(byte align) {
        vAlign = align;
    }

    /**
     * set grid zoom mode
     * @param mode byte
     */
    public void setZoomMode(byte mode) {
        zoomMode = mode;
    }

    /**
     * Write object with externalizable method
     * @param out ObjectOutput
     * @throws IOException
     */
    public void writeExternal(ObjectOutput out)
         throws IOException{
        super.writeExternal(out);
        /**
         * version #
         */
        out.writeByte(1);
        // Adds four bytes to the 28 written by the base class: version, zoom, horizontal align,
        // vertical align. Values are not range-checked on either side.
        out.writeByte(zoomMode);
        out.writeByte(hAlign);
        out.writeByte(vAlign);
    }
}
