/*
 * Holds a permission model of roles, per-file entry and value controls, and per-database controls,
 * and turns it into and out of a RoleFile made of Sequences of Records. buildRoleFile flattens the
 * three collections into Sequences stored under "roles", "space" and "db". readRoleFile reverses
 * that, reading each Record field by the same positions. save and load move that RoleFile through
 * a file with Java serialization, while writeExternal and readExternal embed it in an outer object
 * stream. readRoleFile calls init first, so loading replaces existing data rather than merging
 * into it.
 */
package com.valtavan.server;

import com.valtavan.common.Logger;
import com.valtavan.dm.DataStruct;
import com.valtavan.dm.Record;
import com.valtavan.dm.Sequence;
import com.valtavan.dm.Table;

import java.io.Externalizable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class RoleRight implements Externalizable {

	private static final long serialVersionUID = 82857881736578L;

	/**
	 * The order of names in each DS_* structure matches the indexes used by set in buildRoleFile
	 * and by getFieldValue in readRoleFile. For example, index 2 of DS_VALUE is roleSet, a
	 * Sequence of Sequences of role ids.
	 */
	public static final DataStruct DS_DB = new DataStruct(new String[] {
			"dbName", "roles" }, null, null);

	public static final DataStruct DS_ENTRY = new DataStruct(new String[] {
			"type", "name", "roles" }, null, null);

	public static final DataStruct DS_FILE = new DataStruct(new String[] {
			"fileName", "entrys", "values" }, null, null);

	public static final DataStruct DS_ROLE = new DataStruct(new String[] {
			"roleId", "description" }, null, null);

	public static final DataStruct DS_VALUE = new DataStruct(new String[] {
			"type", "name", "roleSet", "value" }, null, null);

	private ArrayList dbControls;
	private ArrayList fileControls;
	private Roles roles;

	/**
	 * Calling init here means the three collections are never null, including when deserialization
	 * builds the object through this constructor before readExternal.
	 */
	public RoleRight() {
		init();
	}

	private void readRoleFile(RoleFile rf) {
		init();

		// These keys must match the ones put by buildRoleFile. The file must contain all three,
		// because each sequence is used below without a null check.
		Sequence roleSeries = rf.get("roles");
		Sequence fileSeries = rf.get("space");
		Sequence db = rf.get("db");

		// Sequence positions are 1-based here, so the loops run from 1 to length inclusive.
		// buildRoleFile walks 0-based ArrayLists instead.
		for (int i = 1; i <= roleSeries.length(); i++) {
			Record r = (Record) roleSeries.get(i);
			Role role = new Role();
			role.setRoleId(r.getFieldValue(0).toString());
			// A null description becomes an empty string, so roles loaded here never report a null
			// description.
			if (r.getFieldValue(1) == null)
				role.setDescription("");
			else
				role.setDescription(r.getFieldValue(1).toString());
			// Roles.addRole skips an id that is already present, so if the file repeats an id, the
			// first role with it wins.
			roles.addRole(role);
		}

		for (int i = 1; i <= fileSeries.length(); i++) {
			Record r = (Record) fileSeries.get(i);
			FileControl fc = new FileControl(r.getFieldValue(0).toString());
			Sequence entry = (Sequence) r.getFieldValue(1);
			for (int j = 1; j <= entry.length(); j++) {
				Record rj = (Record) entry.get(j);
				EntryControl ec = new EntryControl();
				// buildRoleFile stores the type as a Short, and this cast expects exactly that
				// wrapper.
				ec.setType(((Short) rj.getFieldValue(0)).shortValue());
				ec.setName(rj.getFieldValue(1).toString());
				Sequence entryRoles = (Sequence) rj.getFieldValue(2);
				for (int k = 1; k <= entryRoles.length(); k++) {
					ec.addRole(entryRoles.get(k).toString());
				}
				fc.addEntryControl(ec);
			}
			
			Sequence value = (Sequence) r.getFieldValue(2);
			for (int j = 1; j <= value.length(); j++) {
				Record rj = (Record) value.get(j);
				ValueControl vc = new ValueControl();
				vc.setType(((Short) rj.getFieldValue(0)).shortValue());
				vc.setName(rj.getFieldValue(1).toString());
				Sequence valueRoles = (Sequence) rj.getFieldValue(2);
				// Each inner Sequence becomes one RoleSet, so the grouping is kept. For example,
				// [[a,b],[c]] yields two RoleSets, {a,b} and {c}.
				for (int k = 1; k <= valueRoles.length(); k++) {
					Sequence roleIds = (Sequence) valueRoles.get(k);
					RoleSet rs = new RoleSet();
					for (int m = 1; m <= roleIds.length(); m++) {
						rs.addRole(roleIds.get(m).toString());
					}
					vc.addRoleSet(rs);
				}
				Sequence values = (Sequence) rj.getFieldValue(3);
				for (int k = 1; k <= values.length(); k++) {
					vc.addValue(values.get(k).toString());
				}
				fc.addValueControl(vc);
			}
			fileControls.add(fc);
		}

		for (int i = 1; i <= db.length(); i++) {
			Record r = (Record) db.get(i);
			DBControl dbc = new DBControl(r.getFieldValue(0).toString());
			Sequence dbRoles = (Sequence) r.getFieldValue(1);
			for (int j = 1; j <= dbRoles.length(); j++) {
				dbc.addRole(dbRoles.get(j).toString());
			}
			dbControls.add(dbc);
		}
	}

	/**
	 * Linear scan that returns the first control with an equal name, or null. dbName must not be
	 * null, since equals is called on it.
	 */
	public DBControl getDBControl(String dbName) {
		DBControl dbc;
		for (int i = 0; i < getDBControls().size(); i++) {
			dbc = (DBControl) getDBControls().get(i);
			if (dbName.equals(dbc.getDbName())) {
				return dbc;
			}
		}
		return null;
	}

	public ArrayList getDBControls() {
		return dbControls;
	}

	/**
	 * Same first-match linear search as getDBControl, but over the file controls.
	 */
	public FileControl getFileControl(String fileName) {
		FileControl fc;
		for (int i = 0; i < fileControls.size(); i++) {
			fc = (FileControl) fileControls.get(i);
			if (fileName.equals(fc.getFileName())) {
				return fc;
			}
		}
		return null;
	}

	public ArrayList getFileControls() {
		return fileControls;
	}

	public Roles getRoles() {
		return roles;
	}

	/**
	 * This method is public, and calling it throws away all roles and controls held so far.
	 */
	public void init() {
		roles = new Roles();
		fileControls = new ArrayList();
		dbControls = new ArrayList();
	}

	/**
	 * The file must hold a RoleFile as written by save. Exceptions are printed and not thrown
	 * further. If reading fails before readRoleFile runs, the object is left unchanged; if
	 * readRoleFile fails partway, the object is left partly filled.
	 */
	public void load(String path) throws Exception {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(new FileInputStream(path));
			RoleFile rf = (RoleFile) ois.readObject();
			readRoleFile(rf);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Builds sample data: three roles; three file controls, each with entry and value controls of
	 * types 0 to 2; and three database controls. It then saves the data and loads it back into a
	 * new instance.
	 */
	public static void main(String[] args) throws Exception {
		RoleRight rr = new RoleRight();
		for (int i = 0; i < 3; i++) {
			Role role = new Role();
			role.setRoleId("roleId_" + i);
			role.setDescription("description_" + i);
			rr.roles.addRole(role);
		}
		for (int i = 0; i < 3; i++) {
			FileControl fc = new FileControl("fc_" + i);
			for (int j = 0; j < 3; j++) {
				EntryControl ec = new EntryControl();
				ec.setType((short)j);
				ec.setName("name_" + i + "_" + j);
				ec.addRole("roleId_1");
				ec.addRole("roleId_2");
				ec.addRole("roleId_3");
				ValueControl vc = new ValueControl();
				vc.setType((short)j);
				vc.setName("name_" + i + "_" + j);
				RoleSet rs = new RoleSet();
				rs.addRole("roleId_1");
				rs.addRole("roleId_2");
				rs.addRole("roleId_3");
				vc.addRoleSet(rs);
				vc.addValue("defaultValue");
				fc.addEntryControl(ec);
				fc.addValueControl(vc);
			}
			rr.fileControls.add(fc);
			
		}
		for (int i = 0; i < 3; i++) {
			DBControl dbc = new DBControl("dbc_" + i);
			dbc.addRole("roleId_1");
			dbc.addRole("roleId_2");
			dbc.addRole("roleId_3");
			rr.dbControls.add(dbc);
		}
		rr.save("d:\\roleRight.dex");
		RoleRight rr1 = new RoleRight();
		rr1.load("d:\\roleRight.dex");
		Logger.info("done!");
	}

	/**
	 * Reads the single RoleFile that writeExternal writes and rebuilds the collections from it.
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		RoleFile rf = (RoleFile) in.readObject();
		readRoleFile(rf);
	}

	/**
	 * Closing the object stream also closes the file stream. The finally block still closes the
	 * file if the object stream was never created or an earlier step threw. Exceptions are printed
	 * rather than passed to the caller.
	 */
	public void save(String path) throws Exception {
		FileOutputStream f = null;
		try {
			f = new FileOutputStream(path);
			ObjectOutputStream s = new ObjectOutputStream(f);
			s.writeObject(buildRoleFile());
			s.flush();
			s.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (f != null) {
					f.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Copies every collection into new Sequences, so the returned RoleFile shares no list with
	 * this object. Each Record is bound to its own new Table over the matching DS_* structure.
	 */
	private RoleFile buildRoleFile() {
		Role role;
		Sequence roleSeries = new Sequence();
		for (int i = 0; i < roles.getRoles().size(); i++) {
			role = (Role) roles.getRoles().get(i);
			Record r = new Record(new Table(DS_ROLE));
			r.set(0, role.getRoleId());
			r.set(1, role.getDescription());
			roleSeries.add(r);
		}

		FileControl fc;
		EntryControl ec;
		ValueControl vc;
		Sequence fileSeries = new Sequence();
		for (int i = 0; i < fileControls.size(); i++) {
			fc = (FileControl) fileControls.get(i);
			Record ri = new Record(new Table(DS_FILE));
			ri.set(0, fc.getFileName());

			Sequence entry = new Sequence();
			for (int j = 0; j < fc.getEntryControls().size(); j++) {
				ec = (EntryControl) fc.getEntryControls().get(j);
				Record rj = new Record(new Table(DS_ENTRY));
				// The short type is boxed as a Short here, and readRoleFile casts it back.
				rj.set(0, new Short(ec.getType()));
				rj.set(1, ec.getName());
				Sequence entryRoles = new Sequence();
				for (int k = 0; k < ec.getRoles().size(); k++) {
					entryRoles.add(ec.getRoles().get(k));
				}
				rj.set(2, entryRoles);
				entry.add(rj);
			}
			ri.set(1, entry);

			Sequence value = new Sequence();
			for (int j = 0; j < fc.getValueControls().size(); j++) {
				vc = (ValueControl) fc.getValueControls().get(j);
				Record rj = new Record(new Table(DS_VALUE));
				rj.set(0, new Short(vc.getType()));
				rj.set(1, vc.getName());
				Sequence valueRoles = new Sequence();
				// A value control's roles are RoleSets. Each one is written as an inner Sequence
				// of ids, so value.roleSet becomes a Sequence of Sequences.
				for (int k = 0; k < vc.getRoles().size(); k++) {
					RoleSet rs = (RoleSet) vc.getRoles().get(k);
					Sequence roleIds = new Sequence();
					for (int m = 0; m < rs.getRoles().size(); m++) {
						roleIds.add(rs.getRoles().get(m));
					}
					valueRoles.add(roleIds);
				}
				rj.set(2, valueRoles);
				Sequence values = new Sequence();
				for (int k = 0; k < vc.getValues().size(); k++) {
					values.add(vc.getValues().get(k));
				}
				rj.set(3, values);
				value.add(rj);
			}
			ri.set(2, value);
			fileSeries.add(ri);
		}

		DBControl dbc;
		Sequence db = new Sequence();
		for (int i = 0; i < dbControls.size(); i++) {
			dbc = (DBControl) dbControls.get(i);
			Record ri = new Record(new Table(DS_DB));
			ri.set(0, dbc.getDbName());
			Sequence dbRoles = new Sequence();
			for (int j = 0; j < dbc.getRoles().size(); j++) {
				dbRoles.add(dbc.getRoles().get(j));
			}
			ri.set(1, dbRoles);
			db.add(ri);
		}
		
		// These three keys are the ones readRoleFile looks up.
		RoleFile rf = new RoleFile();
		rf.put("roles", roleSeries);
		rf.put("space", fileSeries);
		rf.put("db", db);
		return rf;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(buildRoleFile());
	}

}
