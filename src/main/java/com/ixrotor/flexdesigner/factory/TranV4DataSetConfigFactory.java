/*
 * Maps a v4 data set configuration to the wrapper that converts it to the v5 format, choosing the
 * wrapper class by the configuration's runtime type. The class is abstract and offers only the
 * static factory method, so it is used without instances. A null configuration, or a type outside
 * the seven checked ones, yields null, which callers must handle.
 */
package com.ixrotor.flexdesigner.factory;

import com.ixbeto.report4.usermodel.BuiltinDataSetConfig;
import com.ixbeto.report4.usermodel.CSQLDataSetConfig;
import com.ixbeto.report4.usermodel.CustomDataSetConfig;
import com.ixbeto.report4.usermodel.DataSetConfig;
import com.ixbeto.report4.usermodel.ProcDataSetConfig;
import com.ixbeto.report4.usermodel.SQLDataSetConfig;
import com.ixbeto.report4.usermodel.TxtDataSetConfig;
import com.ixbeto.report4.usermodel.XMLDataSetConfig;
import com.ixrotor.flexdesigner.impl.tranv4dataset.TranV4BuiltInDataSetConfig;
import com.ixrotor.flexdesigner.impl.tranv4dataset.TranV4CSQLDataSetConfig;
import com.ixrotor.flexdesigner.impl.tranv4dataset.TranV4CustomDataSetConfig;
import com.ixrotor.flexdesigner.impl.tranv4dataset.TranV4ProDataSetConfig;
import com.ixrotor.flexdesigner.impl.tranv4dataset.TranV4SQLDataSetConfig;
import com.ixrotor.flexdesigner.impl.tranv4dataset.TranV4TxtDataSetConfig;
import com.ixrotor.flexdesigner.impl.tranv4dataset.TranV4XmlDataSetConfig;
import com.ixrotor.flexdesigner.interfaces.AbstractTranV4DataSetConfig;

/**
 * V4数据集转换为V5格式
 *
 */
public abstract class TranV4DataSetConfigFactory {
    /**
     * 转换v4数据集为v5数据集
     *
     * @param dsc
     * @return
     */
    public static AbstractTranV4DataSetConfig createV5DataSetConfigInstance(DataSetConfig dsc) {

        // The instanceof tests run top to bottom, so a configuration that is an instance of
        // several checked types gets the wrapper of the earliest matching branch. Keep this order
        // when adding types, since moving a broader type above a narrower one would change which
        // wrapper is built.
        if (dsc instanceof CSQLDataSetConfig) {
            return new TranV4CSQLDataSetConfig(dsc);
        } else if (dsc instanceof SQLDataSetConfig) {
            return new TranV4SQLDataSetConfig(dsc);
        } else if (dsc instanceof ProcDataSetConfig) {
            return new TranV4ProDataSetConfig(dsc);
        } else if (dsc instanceof XMLDataSetConfig) {
            return new TranV4XmlDataSetConfig(dsc);
        } else if (dsc instanceof TxtDataSetConfig) {
            return new TranV4TxtDataSetConfig(dsc);
        } else if (dsc instanceof CustomDataSetConfig) {
            return new TranV4CustomDataSetConfig(dsc);
        } else if (dsc instanceof BuiltinDataSetConfig) {
            return new TranV4BuiltInDataSetConfig(dsc);
        }
        return null;
    }

}
