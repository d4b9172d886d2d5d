package com.ralnetia.services.olap.server.qry;

import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.main.EssLongArrayList;
import com.ralnetia.services.olap.main.EssMAPI;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.outline.EssObjectDef;
import com.ralnetia.services.olap.outline.EssOtlAPI;
import com.ralnetia.services.olap.outline.EssOtlMemberInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/** Slice-to-go APIs.
 */
public class EssSliceToGo
{
    private boolean m_direct;

    /**
     * Builds tgtApp/tgtDb from the outline of srcApp/srcDb, keeping only members named in values
     * plus their ancestors. Any existing tgtApp is deleted first. hCtx is used only to read the
     * source outline; all target work runs in a new session logged in with userName and password.
     */
    public static void create(long hCtx, String userName, String password, String serverName, String srcApp, String srcDb, String tgtApp, String tgtDb,
                               EssGValue[][] values) throws EssMAPIException
    {
        createjni(hCtx, userName, password, serverName, srcApp, srcDb, tgtApp, tgtDb, values);
    }

    private static void createjni(long hCtx, String userName, String password, String serverName, String srcApp, String srcDb, String tgtApp, String tgtDb,
                              EssGValue[][] values) throws EssMAPIException
    {
        long hMAPI = EssMAPI.Init(null, true);
        long hMasterCtx = 0;
        long hOtl = 0;
        try {
        hMasterCtx = EssMAPI.Login(hMAPI, userName, password, serverName).getHCtx();
        EssAPIInterface intf = new EssAPIInterfaceImplJNI(hMasterCtx);
        createAppDB(hMasterCtx, tgtApp, tgtDb, true);
        createOtlFile(hCtx, hMasterCtx, srcApp, srcDb, tgtApp, tgtDb);
        hOtl = openOutline(hMasterCtx, tgtApp, tgtDb, tgtDb);
        ArrayList listDimNames = new ArrayList();
        // listDimNames is filled in step with the returned list, so index i of both refers to the
        // same dimension.
        ArrayList listKeepMembers = createListOfMembersToKeep(intf, hOtl, values, listDimNames);
        for(int i = 0; i < listKeepMembers.size(); i++){
            // Prints the kept members of each dimension to standard output; nothing here changes
            // the outline.
            System.out.println("****** Dimname for map["+i+"]= " + (String)listDimNames.get(i));
            Object[] mbrs = ((HashMap)listKeepMembers.get(i)).values().toArray();
            for(int j = 0; j < mbrs.length; j++){
                EssOtlMemberInfo ii = intf.OtlGetMemberInfo(hOtl, ((Long)mbrs[j]).longValue());
                System.out.println("mbrs["+ j + "]= " + mbrs[j] + ", " + ii.getMember());
            }
        }
        for(int i = 0; i < listKeepMembers.size(); i++){
            System.out.println("\nDeleting members for dimension->" + (String)listDimNames.get(i));
            deleteMembersInDimension(intf, hOtl, (String)listDimNames.get(i), (HashMap)listKeepMembers.get(i));
        }
        // Verify and write happen before the outline is closed, and the restructure applies the
        // written outline to the database.
        finishOutlineChange(hMasterCtx, tgtApp, tgtDb, hOtl);
        } finally {
            try {
                if(hOtl != 0) closeOutline(hOtl);
            } finally {
                try {
                    if(hMasterCtx != 0) EssMAPI.Logout(hMasterCtx);
                } finally {
                    EssMAPI.Term(hMAPI);
                }
            }
        }
    }

    /**
     * Returns one map per non-empty row above the first data cell, then one per non-empty member
     * column left of that cell. Each map's top-level dimension name is appended to result in the
     * same order. values needs at least one row, and each row must be at least as wide as row 0.
     */
    private static ArrayList createListOfMembersToKeep(EssAPIInterface intf, long hOtl, EssGValue[][] values, ArrayList result)
    throws EssMAPIException
    {
        ArrayList listKeepMembers = new ArrayList();
        int endAxis2= 0, strt = 0;
        int colCnt = values[0].length;
        int rowCnt = values.length;
        long mbr = 0;
        long prevMbr = 0;
        // First traverse horizontally across each row
        String prefix = null;
        HashMap keepMembers = null;
        rows:
        for(int i = 0; i < rowCnt; i++){
            prevMbr = 0;
            keepMembers = new HashMap();
            EssGValue item = null;
            prefix = null;
            // walk each cell of the row
            for(int j = 0; j < colCnt; j++){
                // An empty cell counts as type 4 and is skipped. Types 1, 10, 18 and 19 are member
                // names, and any other type is taken as the first data cell.
                short cellType = 4;
                item = values[i][j];
                if((item) != null)
                    cellType = item.getCellTypebyValue();
                if((cellType == 1)  ||
                    (cellType == 10)  ||
                    (cellType == 18)  ||
                    (cellType == 19)) {
                    mbr = intf.OtlFindMember(hOtl, ((String)item.getValue()).trim());
                    if(mbr != 0){
                        Long ll = new Long(mbr);
                        // The map is used as a set of member handles, so a repeated member is
                        // stored once.
                        if((Long)keepMembers.get(ll) == null) keepMembers.put(ll, ll);
                        long ps = intf.OtlGetPrevSibling(hOtl, mbr);
                        // A member that directly follows the last kept sibling shares its
                        // ancestors, which are already stored. Otherwise the ancestors are added
                        // until one is found that is already present.
                        if(ps == 0 || ps != prevMbr){ // new set of siblings
                            long pa = intf.OtlGetParent(hOtl, mbr);
                            if(pa == 0 && prefix == null){ // the member is itself the top of its dimension
                                EssOtlMemberInfo mui = intf.OtlGetMemberInfo(hOtl, mbr);
                                if(mui.getGen() == 1) prefix = mui.getMember();
                            }
                            while(pa != 0){ // notice all parents up to top of dimension
                                ll = new Long(pa);
                                if((Long)keepMembers.get(ll) != null) break;
                                keepMembers.put(ll, ll);
                                long curpa = pa;
                                pa = intf.OtlGetParent(hOtl, pa);
                                // Only a top member at generation 1 names the dimension. If none
                                // is reached, null is stored as the name.
                                if(pa == 0 && prefix == null){ //at top of parents
                                   // notice the name of the top-dim parent - this is how we identify dims
                                    EssOtlMemberInfo cui = intf.OtlGetMemberInfo(hOtl, curpa);
                                    if(cui.getGen() == 1) prefix = cui.getMember();
                                }
                            }
                            // end of new set of siblings case
                        }
                        // advance prevSibling
                        prevMbr = mbr;
                    }
                    // end of found a real member
                } else if(cellType != 4){
                    // first data cell: its column ends the member columns, stop the row traversal
                    endAxis2 = j;
                    keepMembers.clear();
                    break rows;
                }
            } // after done advancing pointer thru one row (first traversal)
            // add keepMembers to list if row is not empty
            if(keepMembers.size() > 0) {
                listKeepMembers.add(keepMembers);
                result.add(prefix); // save dim names, in order for above
            }
            strt = 0;
        }
        int startAxis1 = 0;
        // now traverse vertically down each member column
        for(int k = startAxis1; k < endAxis2; k++){ // 2nd traversal vertically
            prevMbr = 0;
            keepMembers = new HashMap();
            EssGValue item = null;
            prefix = null;
            // walk each cell of the column
            for(int j = 0; j < rowCnt; j++){
                short cellType = 4;
                item = values[j][k];
                if((item) != null)
                    cellType = item.getCellTypebyValue();
                if((cellType == 1)  ||
                    (cellType == 10)  ||
                    (cellType == 18)  ||
                    (cellType == 19)) {
                    mbr = intf.OtlFindMember(hOtl, ((String)item.getValue()).trim());
                    if(mbr == 0) continue;
                    Long ll = new Long(mbr);
                    if((Long)keepMembers.get(ll) == null) keepMembers.put(ll, ll);
                    long ps = intf.OtlGetPrevSibling(hOtl, mbr);
                    if(ps == 0 || ps != prevMbr){ // new set of siblings
                        long pa = intf.OtlGetParent(hOtl, mbr);
                        if(pa == 0 && prefix == null){ // the member is itself the top of its dimension
                            EssOtlMemberInfo mui = intf.OtlGetMemberInfo(hOtl, mbr);
                            if(mui.getGen() == 1) prefix = mui.getMember();
                        }
                        while(pa != 0){ // notice all parents up to top of dimension
                            ll = new Long(pa);
                            if((Long)keepMembers.get(ll) != null) break;
                            keepMembers.put(ll, ll);
                            long curpa = pa;
                            pa = intf.OtlGetParent(hOtl, pa);
                            if(pa == 0 && prefix == null){ //at top of parents
                               // notice the name of the top-dim parent - this is how we identify dims
                                EssOtlMemberInfo cui = intf.OtlGetMemberInfo(hOtl, curpa);
                                if(cui.getGen() == 1) prefix = cui.getMember();
                            }
                        }
                        // end of new set of siblings case
                    }
                    // advance prevSibling
                    prevMbr = mbr;
                }
            } // after done advancing pointer thru one column down (2nd traversal)
            // add keepMembers to list if column is not empty
            if(keepMembers.size() > 0) {
                listKeepMembers.add(keepMembers);
                result.add(prefix); // save dim names, in order for above
            }
            strt = 0;
        }
        return listKeepMembers;
    }

    /**
     * Walks the dimension depth first and lists every member not in keepMembers. A listed member's
     * descendants are neither visited nor listed. Deletion waits until the walk ends, so the walk
     * only reads an outline that is not changing.
     */
    private static void deleteMembersInDimension(EssAPIInterface intf, long hOtl, String dimName, HashMap keepMembers)
    throws EssMAPIException
    {
        EssLongArrayList deleteMbrs = new EssLongArrayList();
        EssOtlMemberInfo msi = null;
        long curmbr = intf.OtlFindMember(hOtl, dimName);
        long nxt = intf.OtlGetChild(hOtl, curmbr);
        long prev = 0;
        long lastPrev = curmbr;
        int changeCurrentMember = 0;
        while(nxt != 0 && nxt != curmbr){
            boolean found = false;
            Long mb = new Long(nxt);
            msi = intf.OtlGetMemberInfo(hOtl, nxt);
            if((Long)keepMembers.get(mb) == null){
                // Members whose share value is 3 are never listed, even when they are not kept.
                if(msi.getShare() != 3){ // but alt names OK
                    deleteMbrs.add(nxt);
                    found = true;
                }
            }
            long npar;
            if(found){ // no delete now, list and advance, the listed members are deleted later
                npar = intf.OtlGetNextSibling(hOtl, nxt);
            } else {// advance to firstChild or next_sibling
                // if this memb has child, go there
                npar = intf.OtlGetChild(hOtl, nxt);
                if(npar == 0){ // no child
                    npar = intf.OtlGetNextSibling(hOtl, nxt);  // go on to take one of our old siblings
                }
            }
            // Climbs to the nearest ancestor that has a next sibling. The climb stops at the
            // dimension root, which leaves npar at 0 and ends the walk.
            if(npar == 0){ // go up the parent chain to the next sibling of an ancestor below the dimension root
                long par = intf.OtlGetParent(hOtl, nxt);
                while(npar == 0 && par != 0 && par != curmbr){
                    npar = intf.OtlGetNextSibling(hOtl, par);
                    par = intf.OtlGetParent(hOtl, par);
                }
            }
            nxt = npar;
        }
        // done walking dimension root's children, bulk delete our list
        for(int i = 0; i < deleteMbrs.size(); i++){
            long toDelete = deleteMbrs.get(i);
            if(toDelete != 0) {
                msi = intf.OtlGetMemberInfo(hOtl, toDelete);
                EssOtlAPI.essOtlDeleteMember(hOtl, toDelete);
            }
        }
    }

    private static long openOutline(long hCtx, String app, String db, String otl) throws EssMAPIException
    {
        long hOtl = EssOtlAPI.essOtlOpenOutline(hCtx,
                                   (new EssObjectDef(hCtx, app, db, otl, 1L)), true, true);
        return hOtl;
    }
    
    private static void closeOutline(long hOtl) throws EssMAPIException
    {
        EssOtlAPI.essOtlCloseOutline(hOtl);
    }

    /**
     * With del set, the target is unlocked and its application deleted before it is created again.
     */
    private static void createAppDB(long hCtx, String app, String db, boolean del) throws EssMAPIException
    {
        if(del){
            // ok to swallow errors in unlock and delete
            try {
                EssMAPI.UnlockObject(hCtx, 1L, app, db, db);
            } catch(EssMAPIException maux){
            }
            try {
                EssMAPI.DeleteApplication(hCtx, app);
            } catch(EssMAPIException maux){
            }
        }
        EssMAPI.CreateApplicationEx(hCtx, app, (short)3);
        EssMAPI.CreateDatabase(hCtx, app, db, (short)0, false);
    }

    private static void createOtlFile(long hCtx, long hMasterCtx, String fromApp, String fromDb, String toApp, String toDb)
    throws EssMAPIException
    {
        short state = -1;
        try {
            File tmpfile = File.createTempFile("Ess", null);
            try {
                String temp = tmpfile.getAbsolutePath();
                // The source outline is read with the caller's context and written to the target with
                // the master context. The target is locked before the put.
                EssMAPI.GetObject(hCtx, 1L, fromApp, fromDb, fromDb, temp, false);
                EssMAPI.LockObject(hMasterCtx, 1L, toApp, toDb, toDb);
                EssMAPI.PutObject(hMasterCtx, 1L, toApp, toDb, toDb, temp, true);
            } finally {
                tmpfile.delete();
            }
            // The restructure takes only a context, so the target database must be made active
            // first.
            EssMAPI.SetActive(hMasterCtx, toApp, toDb);
            EssOtlAPI.essOtlRestructure(hMasterCtx, (short)2);
            // poll until the restructure has finished
            while(state != 0){
                state = EssMAPI.GetProcessState(hMasterCtx).getState();
                try {
                    Thread.sleep(10L);
                } catch (Exception excp) {}
            }
        } catch(IOException e){
            throw new EssMAPIException(e.getMessage());
        }
    }

    private static void restructure(long hCtx) throws EssMAPIException
    {
        short state = -1;
        EssOtlAPI.essOtlRestructure(hCtx, (short)2);
        // poll until the restructure has finished
        while(state != 0){
            state = EssMAPI.GetProcessState(hCtx).getState();
            try {
                Thread.sleep(10L);
            } catch (Exception excp) {}
        }
    }

    private static void finishOutlineChange(long hCtx, String app, String db, long hOtl) throws EssMAPIException
    {
        EssObjectDef odi = new EssObjectDef(hCtx, app, db, db, 1L);
        EssOtlAPI.essOtlVerifyOutline(hOtl);
        EssOtlAPI.essOtlWriteOutline(hOtl, odi);
        restructure(hCtx);
    }


}
