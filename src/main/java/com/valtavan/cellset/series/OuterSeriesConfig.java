/*
 * Configuration for an external series, which binds calc to OuterSeriesFactory by its class name.
 * Its serialized form is the base data followed by its own version byte 1 and the name once more,
 * and readExternal reads them back in that order.
 */
package com.valtavan.cellset.series;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 外部数据系列的构造配置
 *
 */
public class OuterSeriesConfig extends ISeriesConfig {
	private static final long serialVersionUID = 1L;

    /**
     * 返回外部系列的工厂类名
     * @return String
     */
    public String getFactoryClassName() {
        return "com.valtavan.cellset.series.OuterSeriesFactory";
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        byte ver = in.readByte();
        name = (String) in.readObject();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeByte(1);
        out.writeObject(name);
    }
}
