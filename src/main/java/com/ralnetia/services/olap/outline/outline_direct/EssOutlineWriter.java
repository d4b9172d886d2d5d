/*
 * Serializes an in-memory outline into one byte buffer and then writes that buffer to a file.
 * otlWriteOutline drives the sequence: a file signature and header, a start opcode and a counts
 * block, then opcode-framed sections for attribute specs, member blocks, transactions, DTS info
 * and two kinds of member comments, an end opcode, and finally a rewrite of the counts block with
 * the totals gathered along the way. Sections whose size is not known in advance get a zero length
 * placeholder, which is patched afterwards by moving back in the buffer. Member file positions are
 * computed from predicted block lengths before any member is written, so each otlGet...Length
 * method must match its writer byte for byte. State shared across the steps lives in
 * m_outline.m_Counts and in the member numbers and positions stored on the tree items.
 */
package com.ralnetia.services.olap.outline.outline_direct;

import com.ralnetia.services.olap.main.Constants;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssUtils;
import com.ralnetia.services.olap.main.main_direct.EssByteArrayOutputStream;
import com.ralnetia.services.olap.main.main_direct.EssDataOutputStream;
import com.ralnetia.services.olap.outline.EssAttributeSpecs;
import com.ralnetia.services.olap.outline.EssAttributeValue;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Holds one outline and one output buffer; otlWriteOutline is the entry point and the other
 * members are its steps, all writing through m_dos into m_bos.
 */
class EssOutlineWriter {

    /**
     * Typed writer over m_bos, built with the native flag and charset in effect at construction;
     * the writeSwapsafe calls throughout go through it.
     */
    private EssDataOutputStream m_dos;
    /**
     * In-memory image of the whole file; getPos gives the offsets used as file positions and patch
     * points, and mark moves the write position for back-patching.
     */
    private EssByteArrayOutputStream m_bos;
    /**
     * Opened only at the end of otlWriteOutline, once the whole image is in m_bos, and closed
     * there.
     */
    private RandomAccessFile m_file;
    private String m_filename;
    private EssOtlOutline m_outline;
    private short m_opcode;
    private short m_revision;
    private int m_curlen;
    private short m_numofdims;
    /**
     * Defaults from Constants, replaced by the constructor arguments; the same flag and charset
     * are passed to every EssUtils.getLength call so predicted lengths use the stream's encoding.
     */
    private boolean m_bNative = Constants.getIfNative();;
    private String m_charset = Constants.getEncoding();;

    EssOutlineWriter(EssOtlOutline outline, String filename) throws IOException
    {
        this(outline, filename, Constants.getIfNative(),
            Constants.getEncoding());
    }

    /**
     * Starts with a 10240-byte buffer; nothing is written until otlWriteOutline runs.
     */
    EssOutlineWriter(EssOtlOutline outline, String filename, boolean ifnative,
        String charset) throws IOException
    {
        m_bNative = ifnative;
        m_charset = charset;
        m_bos = new EssByteArrayOutputStream(10240);
        m_dos = new EssDataOutputStream(m_bos, m_bNative, m_charset);
        m_dos.setSwap(true);
        m_outline = outline;
        m_filename = filename;
    }

    EssOtlOutline getOutline() {
        return m_outline;
    }

    void setOutline(EssOtlOutline outline) {
        m_outline = outline;
    }

    public void setIfNative(boolean ifnative)
    {
        m_bNative = ifnative;
    }

    public boolean getIfNative()
    {
        return m_bNative;
    }

    public void setNativeCharset(String codepage)
    {
        m_charset = codepage;
    }

    public String getNativeCharset()
    {
        return m_charset;
    }

    /**
     * Writes the file signature: the bytes of "ABDV1", a zero byte, an endian byte (1 when native,
     * 2 otherwise) and a version byte of 1; it must come first in the buffer.
     */
    private void eSSCreateFile() throws IOException {
        int endian = getIfNative() ? 1 : 2;
        int version = 1;

        m_dos.eesWriteBytes("ABDV1");
        m_dos.write(0);
        m_dos.write(endian);
        m_dos.write(version);
    }

    /**
     * Write the outline to a buffer
     *
     * @exception EssMAPIException
     *                when outline cannot be serialized
     */

    void otlWriteOutline() throws EssMAPIException {

        EssOtlMbrItem root;
        int num, nPos;
        long curpos;

        num = nPos = 0;
        root = m_outline.getHeadItem();
        // Starts from a fresh OTLCounts so totals from an earlier write are not carried over,
        // keeping only the dimension map array; the first otlWriteCounts call replaces that array
        // whenever the outline has at least one dimension.
        OTLDimMap dimensionMaps[] = m_outline.m_Counts.m_DimensionMaps;
        m_outline.m_Counts = new OTLCounts();
        m_outline.m_Counts.m_DimensionMaps = dimensionMaps;
        OTLCounts counts = m_outline.m_Counts;

        try {
           // The order below matters: the signature and header go first, then the start opcode,
           // then the counts block whose body offset is kept in nPos so it can be overwritten at
           // the end.
           eSSCreateFile();


           // otlUpdateMemno indexes m_DimensionMaps, which the first otlWriteCounts call
           // allocates, and the bitmap rebuild relies on the member numbers it assigns, so these
           // calls cannot be reordered.
           eSSWriteHeader(300); // Write ABDV header to file

           // Write Opcode_Start
           eSSWriteOpcode((short) 1500, 0, (short) 1);

           // Write counts
           nPos = otlWriteCounts(false, nPos);

           //
           // Force the outline to recalculate the member numbers.
           //
           otlUpdateMemno(m_outline, root);

           // Reconstruct the bitmap 
           otlReconstructBitMaps(m_outline);

           // Write numeric attribute spec
           otlWriteNumAttrSpec(m_outline.getAttributeSpecs());

           // Write member blocks
           if (Constants.ifdefAD_UTF8() && m_outline.getIsUTF8())
               num = eSSBeginOpcode(1505, 7);
           else
               num = eSSBeginOpcode(1505, 6);

           // curpos is the offset just after the 1505 opcode's length placeholder, where the
           // outline header begins; adding the header length gives the first member block's
           // offset. With a 4-byte long and one alias table whose name is 7 encoded bytes, the
           // header is 20 + 10 + 2 = 32, so a header at 300 puts the first member at 332.
           curpos = m_bos.getPos();

           curpos += otlGetHeaderLength(m_outline, m_bNative, m_charset);
           if ((root != null) && (root.getChildCount() > 0)) {
               // Assigns m_fp to each member in the same preorder that otlWriteMembers uses, so
               // the next-sibling offsets written in each block point at real block starts.
               otlSetFilePositions(m_outline, (int) curpos, m_bNative, m_charset);
               // Dimension i is root child i, so its map receives the block offset just assigned,
               // replacing the value otlUpdateMemno copied before positions were computed.
               for (int i = 0; i < root.getChildCount(); i++)
                   counts.m_DimensionMaps[i].m_ulfpAbsolute = root.getChildAt(i).m_fp;
           }
           // The header is written even when the root has no children; its member count is then 0
           // and no member blocks follow.
           otlWriteHeader(root);
           // Zeroed so that the recount done in otlWriteMembers replaces the totals otlUpdateMemno
           // added to these two counters.
           counts.m_ulMembers = 0;
           counts.m_ulRealMembers = 0;
           if ((root != null) && (root.getChildCount() > 0))
               otlWriteMembers(root);
           // Patches the 1505 length so it covers the outline header and all member blocks.
           eSSEndOpcode(num);

           // Write transactions
           num = eSSBeginOpcode(1510, 1);
           otlWriteTransactions();
           eSSEndOpcode(num);

           // write DTSInfo
           num = eSSBeginOpcode(1515, 2);
           // otlWriteDTSInfo begins with its own fixed 1950 opcode header inside this framed
           // section.
           otlWriteDTSInfo();
           eSSEndOpcode(num);

           // Write member comments
           num = eSSBeginOpcode(1520, 2);
           // Both comment writers store their block counts in m_Counts, which the final counts
           // rewrite reads, so they must run before it.
           otlWriteMbrComments(root);
           eSSEndOpcode(num);

           // Write member comments ex
           num = eSSBeginOpcode(1525, 2);

           otlWriteMbrCommentsEx(root);
           eSSEndOpcode(num);

           // Write opcode called end
           eSSWriteOpcode((short) 1950, 0, (short) 2);

           // Write counts
           otlWriteCounts(true, nPos);

           // The file is touched only after the full image is built; setLength trims bytes left
           // over when an existing file was longer than the new image.
           m_file = new RandomAccessFile(m_filename, "rw");
           try {
               m_file.write(m_bos.getBuffer(), 0, m_bos.getPos());
               m_file.setLength(m_bos.getPos());
           } finally {
               m_file.close();
           }
           return;
       } catch (IOException ioee) {
           System.out.println(ioee.getMessage());
           ioee.printStackTrace();
           // Any IOException from building the buffer or writing the file is printed and rethrown
           // as EssMAPIException with code 1060047.
           throw new EssMAPIException(1060047);
       }
    }

    /**
     * This function writes each member block. The member blocks are streamed off the outline in outline order.
     *
     * @param memberRoot
     * @exception IOException
     *                when outline cannot be serialized
     */
    private void otlWriteMembers(EssOtlMbrItem memberRoot) throws IOException {

        EssOtlMbrItemEnumeration flattenedTree;
        EssOtlMbrItem member;

        // Preorder matches otlSetFilePositions, so each block is written at the offset recorded in
        // its m_fp.
        flattenedTree = memberRoot.preorderEnumeration();

        while (flattenedTree.hasMoreElements()) {

            member = flattenedTree.nextElement();

            // The root has no block of its own; every other member adds to m_ulMembers, and only
            // members that are neither shared nor implied-share add to m_ulRealMembers.
            if (member != memberRoot) {
                m_outline.m_Counts.m_ulMembers++;
                if (!member.isImpliedShareEx() && !member.otlMbrIsShared())
                   m_outline.m_Counts.m_ulRealMembers++;


                otlWriteMember(member);
            }
        }
    }

    /**
     * This function streams out a single member block.
     *
     * @param member
     * @exception IOException
     *                when outline cannot be serialized
     */

    private void otlWriteMember(EssOtlMbrItem member) throws IOException {
        short nonGenCount, genCount;
        short len, exp, level, storageType, shareOption;
        int nextSib, nListVSCount, nNonGenPos, nGenPos, nPos, total_member_block_len;
        LinkedList nameList;
        EssOtlMemberInfo memInfo;

        nonGenCount = genCount = len = exp = level = storageType = shareOption = 0;
        nPos = total_member_block_len = 0;
        nextSib = 0;

        memInfo = member.getMbrInfo();

        // A member whose generation is 0 writes nothing at all, not even a length.
        level = memInfo.getGen();
        if (member != null && level != 0) {
            short mbrCategory;
            mbrCategory = memInfo.getCategory();
            shareOption = memInfo.getShare();

            // Dimension members pack the storage category into the top four bits, bit 0 for
            // storage 0 and one category bit above it. Storage category 3, storage 0 and category
            // 1 give (3 << 12) | 1 | 4 = 0x3005.
            if (level == 1) {
                level = 1;

                // Categories 1 through 11 are copied unchanged; any other value leaves the upper
                // bits at zero.
                switch (memInfo.getStorageCategory()) {
                case 1:
                    storageType |= 1;
                    break;
                case 2:
                    storageType |= 2;
                    break;
                case 3:
                    storageType |= 3;
                    break;
                case 4:
                    storageType |= 4;
                    break;
                case 5:
                    storageType |= 5;
                    break;
                case 6:
                    storageType |= 6;
                    break;
                case 7:
                    storageType |= 7;
                    break;
                case 8:
                    storageType |= 8;
                    break;
                case 9:
                    storageType |= 9;
                    break;
                case 10:
                    storageType |= 0xa;
                    break;
                case 11:
                    storageType |= 0xb;
                    break;
                }

                // storage category goes into the upper bits
                storageType = (short) (storageType << 12);

                if (memInfo.getStorage() == 0)
                    storageType |= 1;
                else
                    storageType |= 0;

                // Categories 0 to 5 map to bits 0x2 through 0x40; any other category is written as
                // if it were 0.
                switch (mbrCategory) {
                case 0:
                    storageType |= 2;
                    break;
                case 1:
                    storageType |= 4;
                    break;
                case 2:
                    storageType |= 8;
                    break;
                case 3:
                    storageType |= 0x10;
                    break;
                case 4:
                    storageType |= 0x20;
                    break;
                case 5:
                    storageType |= 0x40;
                    break;
                default:
                    storageType |= 2;
                    break;
                }

            } else {
                // Every non-dimension member is written as level 2, whatever its depth;
                // consolidation n from 0 to 5 sets the single bit 1 << n, so consolidation 3 gives
                // 8, and other values fall back to 1.
                level = 2;
                switch (memInfo.getConsolidation()) {
                case 0:
                    storageType |= 1;
                    break;
                case 1:
                    storageType |= 2;
                    break;
                case 2:
                    storageType |= 4;
                    break;
                case 3:
                    storageType |= 8;
                    break;
                case 4:
                    storageType |= 0x10;
                    break;
                case 5:
                    storageType |= 0x20;
                    break;
                default:
                    storageType |= 1;
                    break;
                }
            }

            // The field written right after the level holds the member's child count.
            nextSib = member.getChildCount();
           

            // Uses the same length function as otlSetFilePositions so the value written matches
            // the predicted offsets; the largest block seen is kept for the counts block.
            total_member_block_len = otlGetBlockLength(m_outline, member, m_bNative, m_charset);
            if (total_member_block_len > m_outline.m_Counts.m_ulMaxMemberBlock)
                m_outline.m_Counts.m_ulMaxMemberBlock = total_member_block_len;

            if (memInfo.getIfTwoPass())
                exp = 8;
            // Share options 1 to 5 set 0x1, 0x2, 0x4, 0x10 and 0x20; bit 0x8 is taken by the
            // two-pass flag and other share values add nothing.
            switch (shareOption) {
            case 1:
                exp |= 1;
                break;
            case 2:
                exp |= 2;
                break;
            case 3:
                exp |= 4;
                break;
            case 4:
                exp |= 0x10;
                break;
            case 5:
                exp |= 0x20;
                break;
            }
            if (memInfo.getIfHasRelDesc())
                exp |= 0x40;

            if (memInfo.getGen() == 1) {
                if (memInfo.getIfHasHAEnabled())
                    exp |= 0x80;
            }

            // dimExp is the category of the member's dimension, not of the member; it gates the
            // exp2 flags and the extra currency name string.
            short dimExp = EssOtlOutline.otlGetDim(member).getMbrInfo().getCategory();
            short exp2 = 0;

            // Expense, time balance 2 and skip 1 give exp2 = 1 | 4 | 0x10 = 0x15.
            if (dimExp == 1) {
                if (memInfo.getIfExpense())
                    exp2 |= 1;

                short time;
                time = memInfo.getTimeBalance();
                if (time == 1)
                    exp2 |= 2;
                else if (time == 2)
                    exp2 |= 4;
                else if (time == 3)
                    exp2 |= 8;

                // A skip setting is recorded only when a time balance is set.
                if (time != 0) {
                    short skip;
                    skip = memInfo.getSkip();
                    if (skip == 1)
                        exp2 |= 0x10;
                    else if (skip == 2)
                        exp2 |= 0x20;
                    else if (skip == 3)
                        exp2 |= 0x40;
                }

                short curtyp;
                curtyp = memInfo.getConversion();
                if (curtyp == 1)
                    exp2 |= 0x100;
                else if (curtyp == 2)
                    exp2 |= 0x200;
            }

            // Next sibling offset comes from otlSetFilePositions; the last child of a parent
            // writes 0.
            EssOtlMbrItem nNext = member.getNextSibling();

            if (nNext != null)
                nGenPos = nNext.m_fp;
            else
                nGenPos = 0; // no next sibling

            // members of category 6 get an extra option flag
            if (mbrCategory == 6)
                exp |= 0x800;

            // The fixed part is three ints and four shorts; otlGetBlockLength counts the ints as
            // sizeoflong() bytes each, so the two agree when that size is 4.
            m_dos.writeSwapsafeInt(total_member_block_len);
            m_dos.writeSwapsafeShort(level);
            m_dos.writeSwapsafeInt(nextSib);
            m_dos.writeSwapsafeInt(nGenPos);
            m_dos.writeSwapsafeShort(storageType);
            m_dos.writeSwapsafeShort(exp);
            m_dos.writeSwapsafeShort(exp2);

            // otlGetBlockLength counts each such string as 2 bytes plus encoded length plus 1 when
            // it is non-empty, and 2 bytes when it is null or empty.
            m_dos.writeEssStringExWithNullTerminator(memInfo.getMember());

            // && binds tighter than ||, so the currency name is written for any member of a
            // category-3 dimension, or for a category-1 dimension member with conversion 1;
            // otlGetBlockLength uses the same test.
            if (dimExp == 3
                    || dimExp == 1
                    && memInfo.getConversion() == 1) {
                m_dos.writeEssStringExWithNullTerminator(memInfo
                        .getCurMember());
            }

            m_dos.writeEssStringExWithNullTerminator(member.getCalc());

            m_dos.writeEssStringExWithNullTerminator(member.getLastCalc());

            LinkedList u_list;
            int cnt;

            cnt = 0;
            // A missing list writes a count of 0 and no strings.
            u_list = member.getUserAttrList();
            if (u_list != null)
                cnt = u_list.size();
            m_dos.writeSwapsafeShort(cnt);
            for (int i = 0; i < cnt; i++)
                m_dos.writeEssStringExWithNullTerminator((String) u_list.get(i));

            // Only dimension members carry name lists: non-generation entries first, then
            // generation entries, each group after a 2-byte count.
            if (level == 1) {
                nonGenCount = 0;
                // The count is first written as 0 and its offset kept, so it can be overwritten
                // once the entries are known.
                nNonGenPos = m_bos.getPos();
                m_dos.writeSwapsafeShort(nonGenCount);
                nameList = member.getNameList();
                if (nameList != null)
                    nListVSCount = nameList.size();
                else
                    nListVSCount = 0;
                for (len = 0; len < nListVSCount; len++) {
                    NameList nn;
                    nn = (NameList) nameList.get(len);
                    if (!nn.getIfGen()) {
                        m_dos.writeSwapsafeShort(nn.getGenOrLevel());
                        m_dos
                                .writeEssStringExWithNullTerminator(nn
                                        .getName());
                        nonGenCount++;
                    }
                }
                // nGenPos is reused here as the offset of the generation count, after the
                // non-generation entries end.
                nGenPos = m_bos.getPos();

                // The patch is skipped when the count is zero because the placeholder already
                // holds 0.
                if (nonGenCount > 0) {
                    m_bos.mark(nNonGenPos);
                    m_dos.writeSwapsafeShort(nonGenCount);
                    m_bos.mark(nGenPos);
                }

                // NOW WRITE GENERATIONS
                genCount = 0;
                nPos = nGenPos;
                m_dos.writeSwapsafeShort(genCount);

                for (len = 0; len < nListVSCount; len++) {
                    NameList nn;
                    nn = (NameList) nameList.get(len);
                    if (nn.getIfGen()) {
                        m_dos.writeSwapsafeShort(nn.getGenOrLevel());
                        m_dos
                                .writeEssStringExWithNullTerminator(nn
                                        .getName());
                        genCount++;
                    }
                }
                // Same back-patch as above, for the generation count.
                nPos = m_bos.getPos();
                if (genCount > 0) {
                    m_bos.mark(nGenPos);
                    m_dos.writeSwapsafeShort(genCount);
                    m_bos.mark(nPos);
                }
            }

            // write the default name of each alias table
            int nUnique = m_outline.getNumOfAliasTables();
            // One entry per alias table even when the member has no record for it: the default
            // name, possibly null, and the alias count, 0 when there is no record.
            for (int ii = 0; ii < nUnique; ii++) {
                OtlAliasArrayRecord aliasRecPtr;
                aliasRecPtr = member.getRecord(ii, false);
                String defName = null;
                ArrayList aptr = null;

                if (aliasRecPtr != null) {
                    defName = aliasRecPtr.getDefName();
                    aptr = aliasRecPtr.getAliasRec();
                }

                m_dos.writeEssStringExWithNullTerminator(defName);
                int ndx = (aptr != null) ? aptr.size() : 0;
                m_dos.writeSwapsafeShort(ndx);
                for (int i = 0; i < ndx; i++) {
                    OtlAliasRec tarec = (OtlAliasRec) aptr.get(i);
                    m_dos.writeEssStringExWithNullTerminator(tarec.getAlias());
                    m_dos.writeEssStringExWithNullTerminator(tarec.getCombination());
                }
            }

            // Every block of a generation 1 or deeper member ends with the supplemental trailer,
            // at least a 4-byte attribute code and mask.
            otlWriteSupplementalInfo(member);
        }
    }

    /**
     * This function write outline header block for the outline.
     *
     * @exception IOException
     *                when outline cannot be serialized
     */

    private void eSSWriteHeader(int version) throws IOException {

        int infolen;
        String server = m_outline.getServerName();
        String app = m_outline.getApplication();
        String db = m_outline.getDatabase();
        String user = m_outline.getUserName();

        // Covers the version short, the four strings at encoded length plus 2 each, and the 4-byte
        // time. Lengths 3, 3, 2 and 5 give 2 + 5 + 5 + 4 + 7 + 4 = 27.
        infolen = (2 + (EssUtils.getLength(server, m_bNative, m_charset) + 2)
                + (EssUtils.getLength(app, m_bNative, m_charset) + 2)
                + (EssUtils.getLength(db, m_bNative, m_charset) + 2)
                + (EssUtils.getLength(user, m_bNative, m_charset) + 2) + 4);

        // Two fixed shorts, 100 and 1, precede the info length.
        m_dos.writeSwapsafeShort(100);
        m_dos.writeSwapsafeShort(1);
        m_dos.writeSwapsafeInt(infolen);
        m_dos.writeSwapsafeShort(version);

        m_dos.writeEssStringEx(server);
        m_dos.writeEssStringEx(app);
        m_dos.writeEssStringEx(db);
        m_dos.writeEssStringEx(user);

        // The outline time is truncated to an int.
        m_dos.writeSwapsafeInt((int) m_outline.getTime());

    }

    /**
     * This function write opcode for the outline.
     *
     * @param opcode
     * @exception IOException
     *                when outline cannot be serialized
     */
    private void eSSWriteOpcode(short opcode, int len, short revision)
            throws IOException {

        // Writes an opcode header with an explicit length, used where the length is known or stays
        // 0; variable sections use eSSBeginOpcode and eSSEndOpcode instead.
        m_dos.writeSwapsafeShort(opcode);
        m_dos.writeSwapsafeShort(revision);
        m_dos.writeSwapsafeInt(len);
    }

    /**
     * Writes opcode and revision, then a 0 length, and returns the offset of that length so
     * eSSEndOpcode can patch it.
     */
    private int eSSBeginOpcode(int opcode, int revision) throws IOException {
        int pos;
        m_dos.writeSwapsafeShort(opcode);
        m_dos.writeSwapsafeShort(revision);
        pos = m_bos.getPos();
        m_dos.writeSwapsafeInt(0);
        return (pos);
    }

    /**
     * The patched length counts bytes after the 4-byte placeholder: a placeholder at 100 with the
     * buffer at 160 gives 160 - 100 - 4 = 56. The write position is restored afterwards, so pairs
     * may nest.
     */
    private void eSSEndOpcode(int pos) throws IOException {
        int startpos = m_bos.getPos();
        int curlen = startpos - pos - 4;
        m_bos.mark(pos);
        m_dos.writeSwapsafeInt(curlen);
        m_bos.mark(startpos);
    }

    /**
     * First call (writeagain false) sizes the alias and dimension arrays, opens opcode 1530 and
     * writes the counts, returning the offset of the counts body. Second call overwrites that body
     * in place with the final totals.
     */
    private int otlWriteCounts(boolean writeagain, int nPos) throws IOException {
        int pos, num;
        int num_upd;
        OTLCounts counts;

        num = num_upd = 0;
        counts = m_outline.m_Counts;

        num_upd = m_outline.getNumOfAliasTables();

        if (!writeagain) {
            // Reset the associated alias counts for each alias table
            counts.m_ulAliasContexts = num_upd;
            counts.m_ulAliasMembers = new int[counts.m_ulAliasContexts];
            counts.m_ulAliases = new int[counts.m_ulAliasContexts];

            counts.m_ulDimensions = m_outline.getHeadItem().getChildCount();

            // only necessary when we do the first call on this function, we
            // don't need to
            // do anything when we write this out the second time
            if (counts.m_ulDimensions > 0) {
                counts.m_DimensionMaps = new OTLDimMap[counts.m_ulDimensions];

                // one dimension map per dimension
                for (int i = 0; i < counts.m_ulDimensions; i++)
                    counts.m_DimensionMaps[i] = new OTLDimMap();
            }

            // pos is the offset just past the opcode's length placeholder, which the caller passes
            // back as nPos for the rewrite.
            num = eSSBeginOpcode(1530, 1);

            pos = m_bos.getPos();

        } else {
            // Saves the current end so it can be restored after rewinding to nPos.
            pos = m_bos.getPos();
            m_dos.mark(nPos);
            counts = m_outline.m_Counts;

        }

        // The body is 13 ints, then 2 ints per alias context and 4 per dimension; with 2 alias
        // tables and 3 dimensions that is 52 + 16 + 48 = 116 bytes. The rewrite reuses
        // m_ulAliasContexts and m_ulDimensions from the first call, so it covers the same bytes.
        m_dos.writeSwapsafeInt(counts.m_ulDimensions);
        m_dos.writeSwapsafeInt(counts.m_ulStandardDims);
        m_dos.writeSwapsafeInt(counts.m_ulMembers);
        m_dos.writeSwapsafeInt(counts.m_ulRealMembers);
        m_dos.writeSwapsafeInt((int) counts.m_ulUniqueMemberNames);
        m_dos.writeSwapsafeInt((int) counts.m_ulComments);
        m_dos.writeSwapsafeInt((int) counts.m_ulCommentsEx);
        m_dos.writeSwapsafeInt((int) counts.m_ulMaxMemberBlock);
        m_dos.writeSwapsafeInt((int) counts.m_ulMaxCommentBlock);
        m_dos.writeSwapsafeInt(counts.m_ulAliasContexts);
        m_dos.writeSwapsafeInt(0);
        m_dos.writeSwapsafeInt(0);
        m_dos.writeSwapsafeInt(0);
        for (int j = 0; j < counts.m_ulAliasContexts; j++) {
            m_dos.writeSwapsafeInt(counts.m_ulAliasMembers[j]);
            m_dos.writeSwapsafeInt(counts.m_ulAliases[j]);

        }

        if (counts.m_ulDimensions > 0) {
            for (int j = 0; j < counts.m_ulDimensions; j++) {
                m_dos.writeSwapsafeInt(counts.m_DimensionMaps[j].m_ulMembers);
                m_dos
                        .writeSwapsafeInt(counts.m_DimensionMaps[j].m_ulTotalMembers);
                m_dos.writeSwapsafeInt(counts.m_DimensionMaps[j].m_uiDimType);
                m_dos.writeSwapsafeInt((int) counts.m_DimensionMaps[j].m_ulfpAbsolute);
            }
        }

        // The first call closes its opcode; the rewrite only returns the write position to the end
        // of the buffer.
        if (!writeagain)
            eSSEndOpcode(num);
        else
            m_dos.mark(pos);

        return pos;

    }

    /**
     * Numbers each member within its dimension in postorder and fills the dimension maps. Adds to
     * the counters in outline.m_Counts rather than resetting them, and needs m_DimensionMaps to
     * have an entry per dimension.
     */
    static void otlUpdateMemno(EssOtlOutline outline, EssOtlMbrItem rootptr) {

        EssOtlMbrItem memptr;
        int dimno, memno, realmemno, childCount;
        OTLCounts counts;
        OTLDimMap pDimMap;

        dimno = memno = realmemno = 0;

        // The root takes -1 for all three numbers, so anything written for it carries those
        // values.
        rootptr.setDimNo(-1);
        rootptr.setMemNo(-1);
        rootptr.setActualMemno(-1);

        counts = outline.m_Counts;

        childCount = rootptr.getChildCount();

        // Dimension numbers start at 1 and index m_DimensionMaps at dimno - 1.
        dimno = 1;
        for (int i = 0; i < childCount; i++) {
            EssOtlMbrItem dimptr;

            dimptr = rootptr.getChildAt(i);

            memptr = dimptr;

            memno = 1;
            realmemno = 1;

            EssOtlMbrItemEnumeration flattenedTree;
            // Postorder visits children before parents; the dimension itself is handled after the
            // loop so it takes the number after all its descendants.
            flattenedTree = dimptr.postorderEnumeration();

            while (flattenedTree.hasMoreElements()) {

                memptr = flattenedTree.nextElement();

                if (memptr != null && memptr != dimptr) {
                    memptr.setDimNo(dimno);
                    // Every member gets a member number; shared and implied-share members get no
                    // actual number. With three unshared descendants they take 1, 2 and 3.
                    memptr.setMemNo(memno++);
                    if (!memptr.isImpliedShareEx() && !memptr.otlMbrIsShared()) {
                        memptr.setActualMemno(realmemno++);
                        counts.m_ulRealMembers++;
                    }
                    // Members with share option 3 are not counted as unique names.
                    if (memptr.getMbrInfo().getShare() != 3)
                        counts.m_ulUniqueMemberNames++;

                    counts.m_ulMembers++;
                }
            }

            // In the three-descendant case the dimension takes member number 4 and, unless it has
            // share option 2 with children, actual number 4.
            dimptr.setDimNo(dimno++);
            dimptr.setMemNo(memno);
            short share = dimptr.getMbrInfo().getShare();
            // A dimension with share option 2 and children reuses its first child's actual number
            // instead of taking one of its own.
            if (share != 2 || dimptr.getChildCount() == 0)
                dimptr.setActualMemno(realmemno);
            else
                dimptr.setActualMemno(dimptr.getFirstChild().getActualMemno());

            if (!dimptr.isImpliedShareEx() && !dimptr.otlMbrIsShared())
                counts.m_ulRealMembers++;

            if (share != 3)
                counts.m_ulUniqueMemberNames++;

            counts.m_ulMembers++;

            pDimMap = counts.m_DimensionMaps[dimptr.getDimNo() - 1];

            // In that case the map's member count is the number of real descendants, realmemno -
            // 1; otherwise it is the dimension's own actual number.
            if (share != 2 || dimptr.getChildCount() == 0)
                pDimMap.m_ulMembers = dimptr.getActualMemno();
            else // children before parent
                pDimMap.m_ulMembers = realmemno - 1;

            pDimMap.m_ulTotalMembers = dimptr.getMemNo();
            pDimMap.m_ulfpAbsolute = dimptr.m_fp;
            short storageCategory = dimptr.getMbrInfo().getStorageCategory();

            // Storage category 12 gives dimension type 4 and 13 gives 0; any other counts as a
            // standard dimension of type 1, with 2 added when its attribute code is 2.
            if (storageCategory == 12) {
                pDimMap.m_uiDimType = 4;
            } else if (storageCategory == 13) {
                pDimMap.m_uiDimType = 0;
            } else {
                counts.m_ulStandardDims++;
                pDimMap.m_uiDimType = 1;
                if (dimptr.getAttrCode() == 2)
                    pDimMap.m_uiDimType |= 2;
            }
        }
    }

    /**
     * Rebuilds the attribute bitmaps stored on attribute dimensions; always returns 0.
     */
    static int otlReconstructBitMaps(EssOtlOutline outline) {
        OTLCounts counts;
        EssOtlMbrItem rootptr, dimptr, attrptr, memptr;
        int i, j, rc, bytes, len, mem, dim, attr, attrmem;
        _basedim pbd;

        i = j = rc = bytes = len = mem = dim = attr = attrmem = 0;

        // Runs the reader's dimension map build first; the member counts read from m_DimensionMaps
        // below come after this call.
        EssOutlineReader.otlBuildDimTableDimMap(outline);
        counts = outline.m_Counts;

        pbd = null;
        rootptr = outline.getHeadItem();
        dim = rootptr.getChildCount();

        for (i = 0; i < dim; i++) {

            dimptr = rootptr.getChildAt(i);
            // only dimensions with attribute code 2 carry bitmaps
            if (dimptr.getAttrCode() == 2) {
                mem = counts.m_DimensionMaps[dimptr.getDimNo() - 1].m_ulMembers;
                pbd = dimptr.getOTLMbrAttrMap().m_basedim;

                // clear the bitmaps of the associated dimensions before they
                // are rebuilt

                for (attr = 0; attr < pbd.m_usAttrDims; attr++) {

                    attrptr = pbd.m_pAttrs[attr].m_pDimPtr;
                    if (attrptr != null) {
                        // only cleared if either dimension has changed
                        if (!dimptr.getIfChanged() && !attrptr.getIfChanged())
                            continue;
                        attrmem = counts.m_DimensionMaps[attrptr.getDimNo() - 1].m_ulMembers;
                        // One bit per base member, rounded up to whole 32-bit ints, repeated for
                        // each attribute member: 70 base members give 3 ints, and 5 attribute
                        // members give 15.
                        bytes = (mem / 32);

                        if ((mem % 32) != 0)
                            bytes++;

                        len = bytes * attrmem;
                        int[] attr_array = attrptr.getAttrToBaseMap();
                        // A map of the wrong size is replaced; one of the right size is reused and
                        // zeroed by the loop below.
                        if (attr_array == null || attr_array.length != len) {
                            attr_array = new int[len];
                            attrptr.setAttrToBaseMap(attr_array);
                        }

                        // clear the entire bitmap array before writing it out
                        for (j = 0; j < len; j++)
                            attr_array[j] = 0;
                    }
                }

                EssOtlMbrItemEnumeration flattenedTree;
                flattenedTree = dimptr.postorderEnumeration();

                // Only attributed, non-shared members below the dimension set bits; the dimension
                // itself is skipped.
                while (flattenedTree.hasMoreElements()) {

                    memptr = flattenedTree.nextElement();

                    if (memptr != null
                            && memptr != dimptr
                            && memptr.getMbrInfo().getIfAttributed()
                            && !memptr.otlMbrIsShared()) {
                        EssOtlMbrItem.otlSetBitMapFromAssociatedAttrList(outline,
                                memptr, dimptr);
                    }
                }
            }
        }

        return rc;
    }

    private int otlWriteNumAttrSpec(EssAttributeSpecs attrSpec) throws IOException {

        int nPos;

        // Frames the attribute specs as opcode 1535 so its length is patched at the end; the
        // method always returns 0.
        nPos = eSSBeginOpcode(1535, 1);

        m_dos.writeSwapsafeShort(attrSpec.getGenNameBy());
        m_dos.writeSwapsafeShort(attrSpec.getUseNameOf());
        // The delimiter is written as a single byte, between the 2-byte fields.
        m_dos.write(attrSpec.getDelimiter());
        m_dos.writeSwapsafeShort(attrSpec.getDateFormat());
        m_dos.writeSwapsafeShort(attrSpec.getBucketingType());
        m_dos.writeEssStringExWithNullTerminator(attrSpec
                .getDefaultTrueString());
        m_dos.writeEssStringExWithNullTerminator(attrSpec
                .getDefaultFalseString());
        m_dos.writeEssStringExWithNullTerminator(attrSpec
                .getDefaultAttrCalcDimName());
        m_dos.writeEssStringExWithNullTerminator(attrSpec
                .getDefaultSumMbrName());
        m_dos.writeEssStringExWithNullTerminator(attrSpec
                .getDefaultCountMbrName());
        m_dos.writeEssStringExWithNullTerminator(attrSpec
                .getDefaultAverageMbrName());
        m_dos.writeEssStringExWithNullTerminator(attrSpec
                .getDefaultMinMbrName());
        m_dos.writeEssStringExWithNullTerminator(attrSpec
                .getDefaultMaxMbrName());

        eSSEndOpcode(nPos);

        return 0;

    }

    private static int otlGetHeaderLength(EssOtlOutline outlinedata,
            boolean ifnative, String charset) {

        // Mirrors otlWriteHeader: with a 4-byte long the fixed part is 20 bytes, then the alias
        // table names, then the 2-byte trailing short.
        return (Constants.sizeoflong() + 12
                + 4 + otlGetOutAliasLength(
                    outlinedata, ifnative, charset) + otlGetOutVarLength());
    }

    private static int otlGetOutAliasLength(EssOtlOutline outline,
            boolean ifnative, String charset) {
        int i, len, nUnique;
        String[] tmpArr;

        len = 0;

        nUnique = outline.getNumOfAliasTables();
        tmpArr = outline.getAliasTableNames();
        // Each table costs a 2-byte length, plus the encoded name and its terminator when the name
        // is not null, as otlWriteHeader writes them.
        for (i = 0; i < nUnique; i++) {
            len += 2;
            if (tmpArr[i] != null)
                len += EssUtils.getLength(tmpArr[i], ifnative, charset) + 1;
        }
        return len;
    }

    private static int otlGetOutVarLength() {

        int len;
        // Accounts for the trailing short 0 that ends the header.
        len = 2;
        return len;
    }

    /**
     * Lays member blocks out one after another in preorder from fp, storing each start in m_fp,
     * and returns the offset after the last block. From 500 with blocks of 40 and 56 bytes,
     * members get 500 and 540 and the result is 596.
     */
    private static int otlSetFilePositions(EssOtlOutline outlinedata, int fp,
            boolean ifnative, String charset) {

        EssOtlMbrItem memberRoot = outlinedata.getHeadItem();
        EssOtlMbrItem member;
        int curpos = fp;

        EssOtlMbrItemEnumeration flattenedTree;
        flattenedTree = memberRoot.preorderEnumeration();

        while (flattenedTree.hasMoreElements()) {

            member = flattenedTree.nextElement();

            if (member != null && member != memberRoot) {
                member.m_fp = curpos;
                curpos += otlGetBlockLength(outlinedata, member, ifnative,
                        charset);
            }
        }
        return (curpos);
    }

    /**
     * Predicts the exact size of the block otlWriteMember produces for mptr; any change to the
     * writer needs the same change here or every later offset shifts.
     */
    private static int otlGetBlockLength(EssOtlOutline outline, EssOtlMbrItem mptr,
            boolean ifnative, String charset) {

        NameList nli;
        int len, nl;
        LinkedList nameList;
        OtlAliasArrayRecord arec;

        arec = null;
        len = nl = 0;

        // Fixed fields: total length, level, child count, next sibling, storage type and two flag
        // shorts, plus 2 for the member name's prefix.
        len = Constants.sizeoflong() + 2 + Constants.sizeoflong() + Constants.sizeoflong() + 2 + 2 + 2;
        len += 2;
        String mem = mptr.getMbrInfo().getMember();
        if (mem != null && mem.length() > 0) {
            len += EssUtils.getLength(mem, ifnative, charset) + 1;
        }

        short dimCategory = EssOtlOutline.otlGetDim(mptr).getMbrInfo().getCategory();
        if ((dimCategory == 3)
                || (dimCategory == 1 && mptr.getMbrInfo()
                        .getConversion() == 1)) {
            len += 2;
            String curmem = mptr.getMbrInfo().getCurMember();
            if (curmem != null && curmem.length() > 0)
                len += EssUtils.getLength(curmem, ifnative, charset) + 1;
        }

        len += 2;
        String calc = mptr.getCalc();
        if (calc != null && calc.length() > 0)
            len += EssUtils.getLength(calc, ifnative, charset) + 1;

        len += 2;
        calc = mptr.getLastCalc();
        if (calc != null && calc.length() > 0)
            len += EssUtils.getLength(calc, ifnative, charset) + 1;

        // User attributes cost 2 for the count plus, per entry, 2 and the encoded name with
        // terminator when not null.
        len += 2;
        int cnt;
        LinkedList u_list = mptr.getUserAttrList();
        cnt = 0;
        if (u_list != null)
            cnt = u_list.size();

        if (u_list != null) {
            for (int i = 0; i < cnt; i++) {
                len += 2;
                String tmpName = (String) u_list.get(i);
                if (tmpName != null)
                    len += EssUtils.getLength(tmpName, ifnative, charset) + 1;
            }
        }

        // Generation 1 is the same condition under which the writer sets level 1 and writes the
        // two name lists; each entry costs a 2-byte generation or level, a 2-byte prefix and the
        // name.
        if (mptr.getMbrInfo().getGen() == 1) {
            nameList = mptr.getNameList();
            nl = 0;
            if (nameList != null)
                nl = nameList.size();
            len += 2;

            for (int i = 0; i < nl; i++) {
                nli = (NameList) nameList.get(i);
                if (!nli.getIfGen()) {
                    len += 2;
                    len += 2;
                    String name = nli.getName();

                    if (name != null)
                        len += EssUtils.getLength(name, ifnative, charset) + 1;
                }
            }

            len += 2;
            for (int i = 0; i < nl; i++) {
                nli = (NameList) nameList.get(i);
                if (nli.getIfGen()) {
                    len += 2;
                    len += 2;
                    String tmpName = nli.getName();

                    if (tmpName != null)
                        len += EssUtils.getLength(tmpName, ifnative, charset) + 1;
                }
            }
        }

        // Each alias table is counted even when the member has no record for it, matching the
        // writer's 2-byte default name prefix and 2-byte alias count.
        int nUnique = outline.getNumOfAliasTables();
        for (int ii = 0; ii < nUnique; ii++) {
            arec = mptr.getRecord(ii, false);

            len += 2;
            ArrayList aptr = null;
            String tmpName = null;
            if (arec != null) {
                tmpName = arec.getDefName();
                aptr = arec.getAliasRec();
            }

            if (tmpName != null)
                len += EssUtils.getLength(tmpName, ifnative, charset) + 1;

            len += 2;
            int ndx = 0;
            if (aptr != null)
                ndx = aptr.size();

            for (int i = 0; i < ndx; i++) {
                OtlAliasRec tarec = (OtlAliasRec) aptr.get(i);
                len += 2;
                tmpName = tarec.getAlias();

                if (tmpName != null)
                    len += EssUtils.getLength(tmpName, ifnative, charset) + 1;
                String comb = tarec.getCombination();
                len += 2;

                if (comb != null)
                    len += EssUtils.getLength(comb, ifnative, charset) + 1;
            }
        }

        // The attribute code and mask are always counted; sub-blocks and the 1-byte terminator
        // only when the mask is nonzero.
        short flags;
        flags = otlGetSupplementalInfoMask(mptr);
        len += 2; // attrcode
        len += 2; // supplementalmask

        if (flags != 0) {
            if ((flags & 1) != 0)
                len += otlGetDimensionMapBlockLength(mptr);

            if ((flags & 2) != 0)
                len += otlGetAttrToBaseMapBlockLength(mptr);

            if ((flags & 4) != 0)
                len += otlGetAttributeValueBlockLength(mptr, ifnative, charset);

            if ((flags & 8) != 0)
                len += otlGetAttributeTypeBlockLength(mptr);

            len++; // dummy block
        }

        return len;
    }

    /**
     * Category 7 members get no sub-blocks. A category 6 dimension with no children gets 8 | 2 | 4
     * = 14, a category 6 leaf below it gets 4, and another dimension gets 1 only when it has
     * attribute dimensions.
     */
    private static short otlGetSupplementalInfoMask(EssOtlMbrItem mptr) {
        EssOtlMemberInfo mInfo = mptr.getMbrInfo();
        short rc = 0;

        short category = mInfo.getCategory();
        if (category == 7)
            return rc;

        if (mInfo.getGen() == 1) {
            if (category == 6) {
                rc |= 8;
                rc |= 2;
            } else {
                if (mptr.getOTLMbrAttrMap().m_basedim.m_usAttrDims != 0)
                    rc |= 1;
            }
        }

        if (category == 6
                && mptr.getChildCount() == 0) {
            rc |= 4;
        }

        return rc;
    }

    /**
     * One opcode byte, a 2-byte count, and sizeoflong() + 2 per attribute dimension with a
     * non-null pointer. With 3
     * attribute dimensions and a 4-byte long this is 1 + 2 + 3 * 6 = 21.
     */
    private static int otlGetDimensionMapBlockLength(EssOtlMbrItem mptr) {
        int len;
        len = 1; // opcode
        len += 2; // dimcount
        _basedim pBaseMap = mptr.getOTLMbrAttrMap().m_basedim;
        for (int i = 0; i < pBaseMap.m_usAttrDims; i++)
            if (pBaseMap.m_pAttrs[i].m_pDimPtr != null)
                len += (Constants.sizeoflong() + 2); // for
                                                                // each
                                                                // attribute
                                                                // dimension
        return len;
    }

    /**
     * The writer emits a 1-byte tag, an int count and one int per entry; this counts the count and
     * entries as sizeoflong() bytes each.
     */
    private static int otlGetAttrToBaseMapBlockLength(EssOtlMbrItem mptr) {
        int[] len;
        int nLen;

        nLen = 0;
        len = mptr.getAttrToBaseMap();
        if (len != null)
            nLen = len.length * Constants.sizeoflong();

        return nLen + 1 + Constants.sizeoflong();
    }

    /**
     * Tag byte and 2-byte type, then the payload by data type: 8 bytes for 8, 1 for 9, a prefixed
     * string for 10 and sizeoflong() for 11; other or missing values add nothing.
     */
    private static int otlGetAttributeValueBlockLength(EssOtlMbrItem mptr,
            boolean ifnative, String charset) {
        int len;
        EssAttributeValue attrval;
        len = 1 + 2;

        attrval = mptr.getMbrInfo().getAttribute();
        if (attrval != null) {
            switch (attrval.getDataType()) {
            case 8:
                len += 8;
                break;
            case 9:
                len++;
                break;
            case 10:
                len += 2;
                if (attrval.getStrData() != null)
                    len += EssUtils.getLength(attrval.getStrData(), ifnative,
                            charset) + 1;
                break;
            case 11:
                len += Constants.sizeoflong();
                break;
            default:
                break;
            }

        }

        return len;
    }

    /**
     * Tag byte plus the 2-byte type, matching otlWriteAttributeType.
     */
    private static int otlGetAttributeTypeBlockLength(EssOtlMbrItem mptr) {
        int len;
        len = 1 + 2;
        return len;
    }

    /**
     * Writes the outline header that sits just after the 1505 opcode; its byte count must equal
     * otlGetHeaderLength, which the first member offset was based on.
     */
    private void otlWriteHeader(EssOtlMbrItem mptr) throws IOException {
        int len, outlinetype, mcount, cscount, fieldsize;
        int i;

        len = otlGetHeaderLength(m_outline, m_bNative, m_charset);
        outlinetype = m_outline.getOutlineType();
        cscount = m_outline.getCaseSensitive() ? 1 : 0;

        mcount = mptr.getChildCount();
        i = m_outline.getNumOfAliasTables();

        fieldsize = 0;
        // Bit 0x1 records auto-configure and bit 0x2 the non-optimal warning.
        if (m_outline.getAutoConfigure())
            fieldsize |= 0x0001;

        if (m_outline.getWarnNonOptimal())
            fieldsize |= 0x0002;

        m_dos.writeSwapsafeInt(len);
        m_dos.writeSwapsafeShort((short) outlinetype);
        m_dos.writeSwapsafeShort((short) cscount);

        m_dos.writeSwapsafeShort((short) fieldsize);

        m_dos.writeSwapsafeShort(0);
        m_dos.writeSwapsafeShort(0);
        // 43690 is written instead of 0 only when the UTF-8 build flag is set and the writer is
        // not native.
        if (Constants.ifdefAD_UTF8() && !m_bNative)
            m_dos.writeSwapsafeShort(43690);
        else
            m_dos.writeSwapsafeShort(0);

        m_dos.writeSwapsafeShort(mcount);
        m_dos.writeSwapsafeShort(i);

        String[] sptr = m_outline.getAliasTableNames();
        // Each stored length includes the terminator byte; a null name writes length 0 and no
        // bytes.
        for (int ii = 0; ii < i; ii++) {
            String sStr = sptr[ii];
            int sStrLen = 0;

            if (sStr != null)
                sStrLen = EssUtils.getLength(sStr, m_bNative, m_charset) + 1;
            m_dos.writeSwapsafeShort(sStrLen);
            if (sStrLen > 0) {
                m_dos.eesWriteBytes(sStr);
                m_dos.write(0);
            }
        }
        m_dos.writeSwapsafeShort(0);

    }

    /**
     * The attribute code and mask are always written; sub-blocks follow in mask bit order 1, 2, 4,
     * 8, the same order otlGetBlockLength sums them.
     */
    private void otlWriteSupplementalInfo(EssOtlMbrItem mptr)
            throws IOException {
        short flags;

        flags = otlGetSupplementalInfoMask(mptr);
        m_dos.writeSwapsafeShort(mptr.getAttrCode());
        m_dos.writeSwapsafeShort(flags);

        if (flags == 0)
            return; // no supplemental info for this block

        if ((flags & 1) != 0)
            otlWriteDimensionMap(mptr);

        if ((flags & 2) != 0)
            otlWriteAttrToBase(mptr);

        if ((flags & 4) != 0)
            otlWriteAttributeValue(mptr);

        if ((flags & 8) != 0)
            otlWriteAttributeType(mptr);

        m_dos.write(0); // write dummy opcode

        return;
    }

    private void otlWriteDimensionMap(EssOtlMbrItem mptr) throws IOException {
        short len2;
        int i;
        EssOtlMbrItem attrdim;

        m_dos.write(1);

        len2 = 0;
        _basedim pBaseMap = mptr.getOTLMbrAttrMap().m_basedim;

        // Attribute slots with a null dimension are left out of both the count and the pairs, so
        // the count written equals the pairs that follow.
        for (i = 0; i < pBaseMap.m_usAttrDims; i++)
            if (pBaseMap.m_pAttrs[i].m_pDimPtr != null)
                len2++;

        m_dos.writeSwapsafeShort(len2);

        for (i = 0; i < pBaseMap.m_usAttrDims; i++) {
            if (pBaseMap.m_pAttrs[i].m_pDimPtr != null) {
                attrdim = pBaseMap.m_pAttrs[i].m_pDimPtr;
                m_dos.writeSwapsafeInt(attrdim.getDimNo());
                // Level entries are indexed by the same slot as the attribute dimension they
                // belong to.
                m_dos.writeSwapsafeShort(pBaseMap.m_pAttrMapLevels[i]);
            }
        }
        return;
    }

    private void otlWriteAttrToBase(EssOtlMbrItem mptr) throws IOException {
        int[] ptr;
        int len = 0, tmpLen;

        ptr = mptr.getAttrToBaseMap();
        if (ptr != null)
            len = ptr.length;

        // A null map writes count 0 and no entries.
        m_dos.write(4);
        m_dos.writeSwapsafeInt(len);

        for (tmpLen = 0; tmpLen < len; tmpLen++)
            m_dos.writeSwapsafeInt(ptr[tmpLen]);

        return;
    }

    private void otlWriteAttributeValueType(EssOtlMbrItem mptr)
            throws IOException {
        short nType;
        EssAttributeValue pav;
        pav = null;
        nType = 0;

        pav = mptr.getMbrInfo().getAttribute();
        if (pav != null) {
            // Maps data types 8, 9, 10 and 11 to 2, 1, 3 and 4; any other type or a missing value
            // writes 0.
            switch (pav.getDataType()) {
            case 8:
                nType = 2;
                break;
            case 9:
                nType = 1;
                break;
            case 10:
                nType = 3;
                break;
            case 11:
                nType = 4;
                break;
            default:
                nType = 0;
                break;
            }

        }

        m_dos.writeSwapsafeShort(nType);

        return;
    }

    private void otlWriteAttributeValue(EssOtlMbrItem mptr) throws IOException {
        EssAttributeValue pav = null;

        // Tag 8 and the type short come first; a value whose type is not 8 to 11 writes no
        // payload, as otlGetAttributeValueBlockLength expects.
        m_dos.write(8);
        otlWriteAttributeValueType(mptr);

        pav = mptr.getMbrInfo().getAttribute();
        if (pav != null) {
            switch (pav.getDataType()) {
            case 8:
                m_dos.writeSwapsafeDouble(pav.getDblData());
                break;

            case 9:
                m_dos.writeBoolean(pav.getBoolData());
                break;

            case 10:
                m_dos.writeEssStringExWithNullTerminator(pav.getStrData());
                break;

            case 11:
                // The date value is truncated to an int.
                m_dos.writeSwapsafeInt((int) pav.getDtData());
                break;
            }

        }

        return;
    }

    private void otlWriteAttributeType(EssOtlMbrItem mptr) throws IOException {
        // Tag 16 followed by the same type short.
        m_dos.write(16);
        otlWriteAttributeValueType(mptr);
        return;
    }

    /**
     * Writes the transaction count, then per record a tag byte, new and old generation, a 2-byte
     * total string length and that many bytes of terminated member names.
     */
    private void otlWriteTransactions() throws IOException {
        LinkedList tlist;
        int count = 0;

        tlist = m_outline.getTransList().getTransList();
        count = 0;
        if (tlist != null)
            count = tlist.size();
        m_dos.writeSwapsafeInt(count);

        byte lenparam = 0;
        String[] mem_array = null;
        int mem_array_len;
        EssOtlTransactRec tinfo = null;

        for (int i = 0; i < count; i++) {
            mem_array_len = 0;
            lenparam = 0;
            tinfo = (EssOtlTransactRec) tlist.get(i);
            // Types 1 to 4 fix the tag letter and how many entries of the member array are written
            // (4, 2, 6 or 2); any other type writes nothing for that record.
            switch (tinfo.getTransactType()) {
            case 1:
                lenparam = 'A';
                mem_array_len = 4;
                break;
            case 2:
                lenparam = 'D';
                mem_array_len = 2;
                break;
            case 3:
                lenparam = 'M';
                mem_array_len = 6;
                break;
            case 4:
                lenparam = 'R';
                mem_array_len = 2;
                break;
            default:
                break;
            }

            if (lenparam != 0) {
                int olen = 0;
                m_dos.writeByte(lenparam);

                m_dos.writeSwapsafeShort(tinfo.getNewGen());

                m_dos.writeSwapsafeShort(tinfo.getOldGen());

                // Each name contributes its encoded bytes plus a terminator, and a null name only
                // the terminator: "East" and null give 4 + 1 + 1 = 6.
                olen = 0;
                mem_array = tinfo.getMemberArray();

                for (int ii = 0; ii < mem_array_len; ii++) {
                    if (mem_array[ii] != null)
                        olen += EssUtils.getLength(mem_array[ii], m_bNative,
                                m_charset);
                    olen++; 
                }

                m_dos.writeSwapsafeShort(olen);

                for (int ii = 0; ii < mem_array_len; ii++) {

                    if (mem_array[ii] != null)
                        m_dos.eesWriteBytes(mem_array[ii]);
                    m_dos.write(0);

                }
            }
        }
    }

    private void otlWriteDTSInfo() throws IOException {
        int total_length, len, nUnique;
        DTSMbrItem[] dts;
        String[] t_aliases;

        dts = null;
        t_aliases = null;

        total_length = 0;
        len = 0;

        eSSWriteOpcode((short) 1950, 0, (short) 2);

        dts = m_outline.getDTSMbrs();
        // Exactly eight DTS entries with ten alias names each are written, so the outline must
        // supply that many.
        nUnique = 8;

        // calculate total length
        for (int j = 0; j < nUnique; j++) {
            // Totals count each entry's own length field as sizeoflong(), its enabled flag and the
            // ten prefixed names; with a 4-byte long and all names null, an entry is 4 + 2 + 30
            // and the total 8 * 36 = 288.
            total_length += Constants.sizeoflong(); /* len */
            total_length += 2; /* enabled */

            t_aliases = dts[j].getAliasNames();

            for (int ii = 0; ii < 10; ii++) {
                total_length += 2; /* len1 */
                total_length += ((t_aliases[ii] != null) ? EssUtils
                        .getLength(t_aliases[ii], m_bNative, m_charset) : 0) + 1;
            }
        }
        m_dos.writeSwapsafeInt(total_length);

        for (int i = 0; i < nUnique; i++) {
            len = 0;
            // The per-entry length excludes its own length field: 2 for the enabled flag and 3 per
            // null name, 32 in the all-null case.
            len += 2;

            DTSMbrItem dptr = dts[i];
            t_aliases = dptr.getAliasNames();

            for (int j = 0; j < 10; j++) {

                len += 2;
                len += ((t_aliases[j] != null) ? EssUtils.getLength(
                        t_aliases[j], m_bNative, m_charset) : 0) + 1;
            }

            m_dos.writeSwapsafeInt(len);

            m_dos.writeSwapsafeShort((dptr.getEnabled()) ? 1
                    : 0);

            for (int j = 0; j < 10; j++) {
                m_dos.writeEssStringExWithNullTerminator(t_aliases[j], true);
            }
        }
    }

    private void otlWriteMbrComments(EssOtlMbrItem mptr) throws IOException {

        // Writes a 0 count, writes the comment blocks, then overwrites the count and restores the
        // write position; the count also goes to m_ulComments for the final counts rewrite.
        int nPos = m_bos.getPos();

        m_dos.writeSwapsafeInt(0);
        int nBlocks = otlWriteMbrComment(mptr);
        m_outline.m_Counts.m_ulComments = nBlocks;
        int len = m_bos.getPos();

        m_bos.mark(nPos);

        m_dos.writeSwapsafeInt(nBlocks);

        m_bos.mark(len);
    }

    private int otlGetMbrCommentCount(EssOtlMbrItem mptr) {

        int count = 0;
        EssOtlMbrItem item = mptr;
        EssOtlMemberInfo m_info;

        while (item != null) {
            m_info = item.getMbrInfo();
            String sStr = m_info.getComment();
            if (sStr != null && sStr.length() > 0)
                count++;

            if (item.getChildCount() > 0)
                count += otlGetMbrCommentCount(item.getFirstChild());

            item = item.getNextSibling();
        }

        return count;
    }

    private int otlWriteMbrComment(EssOtlMbrItem mptr) throws IOException {

        EssOtlMbrItemEnumeration flattenedTree;
        EssOtlMbrItem item;
        EssOtlMemberInfo m_info;
        int count = 0;

        if (mptr != null) {

            // Unlike otlWriteMembers the root is visited too, so a comment on it is written with
            // the -1 numbers set by otlUpdateMemno.
            flattenedTree = mptr.postorderEnumeration();

            while (flattenedTree.hasMoreElements()) {

                item = flattenedTree.nextElement();

                if (item != null) {
                    m_info = item.getMbrInfo();
                    String sStr = m_info.getComment();
                    if (sStr != null && sStr.length() > 0) {
                        count++;

                        // With a 4-byte long a comment of 20 encoded bytes gives 12 + 2 + 20 + 1 =
                        // 35; the block then holds this length, the dimension and member numbers,
                        // and the string.
                        int len = Constants.sizeoflong() + Constants.sizeoflong() + Constants.sizeoflong() + 2
                                + EssUtils.getLength(sStr, m_bNative, m_charset) + 1;

                        m_dos.writeSwapsafeInt(len);
                        m_dos.writeSwapsafeInt(item.getDimNo());
                        m_dos.writeSwapsafeInt(item.getMemNo());

                        m_dos.writeEssStringExWithNullTerminator(sStr, true);
                    }
                }

            }
        }
        return count;
    }

    private void otlWriteMbrCommentsEx(EssOtlMbrItem mptr) throws IOException {

        // Same back-patched count as otlWriteMbrComments, stored in m_ulCommentsEx and written
        // from getCommentEx.
        int nPos = m_bos.getPos();

        m_dos.writeSwapsafeInt(0);
        int nBlocks = otlWriteMbrCommentEx(mptr);
        m_outline.m_Counts.m_ulCommentsEx = nBlocks;
        int len = m_bos.getPos();

        m_bos.mark(nPos);

        m_dos.writeSwapsafeInt(nBlocks);

        m_bos.mark(len);
    }

    private int otlGetMbrCommentExCount(EssOtlMbrItem mptr) {

        int count = 0;
        EssOtlMbrItem item = mptr;

        while (item != null) {

            String sStr = item.getCommentEx();
            if (sStr != null && sStr.length() > 0)
                count++;

            if (item.getChildCount() > 0)
                count += otlGetMbrCommentExCount(item.getFirstChild());

            item = item.getNextSibling();
        }

        return count;
    }

    private int otlWriteMbrCommentEx(EssOtlMbrItem mptr) throws IOException {

        EssOtlMbrItemEnumeration flattenedTree;
        EssOtlMbrItem item;
        int count = 0;

        if (mptr != null) {

            flattenedTree = mptr.postorderEnumeration();

            while (flattenedTree.hasMoreElements()) {

                item = flattenedTree.nextElement();

                if (item != null) {
                    String sStr = item.getCommentEx();
                    if (sStr != null && sStr.length() > 0) {
                        count++;

                        // Same length formula and layout as the plain comment blocks.
                        int len = Constants.sizeoflong() + Constants.sizeoflong() + Constants.sizeoflong() + 2
                                + EssUtils.getLength(sStr, m_bNative, m_charset) + 1;

                        m_dos.writeSwapsafeInt(len);
                        m_dos.writeSwapsafeInt(item.getDimNo());
                        m_dos.writeSwapsafeInt(item.getMemNo());

                        m_dos.writeEssStringExWithNullTerminator(sStr, true);
                    }
                }

            }
        }
        return count;

    }

}
