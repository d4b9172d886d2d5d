/*
 * Maps a report data set configuration to its v5 wrapper by runtime type, using the same seven
 * type tests in the same order as the v4 conversion factory. Each wrapper is constructed from the
 * configuration object it was chosen for.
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
import com.ixrotor.flexdesigner.impl.tranv5dataset.V5BuiltInDataSetConfig;
import com.ixrotor.flexdesigner.impl.tranv5dataset.V5CSQLDataSetConfig;
import com.ixrotor.flexdesigner.impl.tranv5dataset.V5CustomDataSetConfig;
import com.ixrotor.flexdesigner.impl.tranv5dataset.V5ProDataSetConfig;
import com.ixrotor.flexdesigner.impl.tranv5dataset.V5SQLDataSetConfig;
import com.ixrotor.flexdesigner.impl.tranv5dataset.V5TxtDataSetConfig;
import com.ixrotor.flexdesigner.impl.tranv5dataset.V5XmlDataSetConfig;
import com.ixrotor.flexdesigner.interfaces.AbstractV5DataSetConfig;

/**
 * v5数据集配置对象工厂类
 *
 */
public class V5DataSetConfigFactory {
    public static AbstractV5DataSetConfig createV5DataSetConfigInstance(DataSetConfig dsc) {
        // Tests run top to bottom, so the first matching instanceof wins for a configuration that
        // belongs to several checked types.
        if (dsc instanceof CSQLDataSetConfig) {
            return new V5CSQLDataSetConfig(dsc);
        } else if (dsc instanceof SQLDataSetConfig) {
            return new V5SQLDataSetConfig(dsc);
        } else if (dsc instanceof ProcDataSetConfig) {
            return new V5ProDataSetConfig(dsc);
        } else if (dsc instanceof XMLDataSetConfig) {
            return new V5XmlDataSetConfig(dsc);
        } else if (dsc instanceof TxtDataSetConfig) {
            return new V5TxtDataSetConfig(dsc);
        } else if (dsc instanceof CustomDataSetConfig) {
            return new V5CustomDataSetConfig(dsc);
        } else if (dsc instanceof BuiltinDataSetConfig) {
            return new V5BuiltInDataSetConfig(dsc);
        }
        // A null argument fails every instanceof test and, like any unlisted configuration type,
        // ends here with null.
        return null;

    }

}
