package com.sap.xsahaa.model;

import com.sap.xsahaa.database.DataSourceDefinition;

import java.util.Arrays;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the DataSource tag that is part of the JSON queries.
 *
 * Methods present here are: getSchemaName, getPackageName, getObjectName, getType,
 * isReadOnly,toString,equals,hashCode
 *
 */

public class DataSource implements DataSourceDefinition {

    private static final Logger logger = LoggerFactory.getLogger(DataSource.class);

    private static final String PlanningType = "Planning";
    private static final String SerializedDataType = "SerializedData";

    /**
     * These defaults stay when the JSON omits a key, so the strings are never null after parsing.
     */
    protected String SchemaName = "";
    protected String PackageName = "";
    protected String ObjectName = "";
    protected String Type = "View";
    /**
     * Empty by default so the loop in isReadOnly has nothing to visit when no Sources are given.
     */
    protected DataSource[] Sources = new DataSource[0];

    protected DefiningContext DefiningContext;

    public DataSource() {
        logger.debug("JSON parsing: found DataSource tag.");
    }

    public DataSource(String SchemaName, String PackageName, String ObjectName, String DataSourceType) {
        this(SchemaName, PackageName, ObjectName, DataSourceType, null);
    }

    /**
     * A null argument keeps the field default, e.g. a null SchemaName stays "" and getSchemaName
     * then returns "_SYS_BIC".
     */
    public DataSource(String SchemaName, String PackageName, String ObjectName, String DataSourceType, DataSource[] Sources) {
        logger.debug("Create DataSource object with SchemaName '{}', PackageName '{}', ObjectName '{}', Type '{}', and Sources '{}'.", SchemaName, PackageName, ObjectName, DataSourceType, Arrays.toString(Sources));

        this.SchemaName = (SchemaName != null) ? SchemaName : this.SchemaName;
        this.PackageName = (PackageName != null) ? PackageName : this.PackageName;
        this.ObjectName = (ObjectName != null) ? ObjectName : this.ObjectName;
        this.Type = (DataSourceType != null) ? DataSourceType : this.Type;
        this.Sources = (Sources != null) ? Sources : this.Sources;
    }

    @Override
    public String getSchemaName() {
        // An empty schema name is reported as "_SYS_BIC"; equals still compares the stored value.
        if (SchemaName.isEmpty()) {
            return "_SYS_BIC";
        } else {
            return SchemaName;
        }
    }

    @Override
    public String getPackageName() {
        return PackageName;
    }

    @Override
    public String getObjectName() {
        return ObjectName;
    }

    public String getType() {
        return Type;
    }

    /**
     * Return false if the DataSource is of Type PlanningType, or of Type SerializedDataType
     * with a SchemaName or ObjectName. It also returns false if the DataSource has a
     * DefiningContext whose DataSource is not read only, or if any of its Sources is not
     * read only. Otherwise the method returns true.
     *
     * @return True if the DataSource does not modify the database directly
     */
    public boolean isReadOnly() {
        // && binds tighter than ||: Planning is never read only, SerializedData only when
        // SchemaName or ObjectName is non-empty. E.g. SerializedData with both names empty passes
        // this check.
        if (Type.equals(PlanningType) || Type.equals(SerializedDataType) && (!SchemaName.isEmpty() || !ObjectName.isEmpty())) {
            logger.debug("Query contains a non-read only DataSource");
            return false;
        }

        // DefiningContext always holds a Definition, and Definition.getDataSource never returns
        // null, so this chain needs only the outer check.
        if (DefiningContext != null && !DefiningContext.Definition.getDataSource().isReadOnly()) {
            return false;
        }

        // Read only only if every nested source is, checked recursively.
        for (DataSource ds : Sources) {
            if (!ds.isReadOnly()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public String toString() {
        return "DataSource{" +
                "SchemaName='" + SchemaName + '\'' +
                ", PackageName='" + PackageName + '\'' +
                ", ObjectName='" + ObjectName + '\'' +
                ", Type='" + Type + '\'' +
                ", Sources=" + Arrays.toString(Sources) +
                '}';
    }

    /**
     * Equality of DataSources does not consider DefiningContext
     */
    @Override
    public boolean equals(Object o) {
        // Raw fields are compared, so SchemaName "" and "_SYS_BIC" are unequal although
        // getSchemaName returns the same value.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DataSource that = (DataSource) o;
        return Objects.equals(SchemaName, that.SchemaName) &&
                Objects.equals(PackageName, that.PackageName) &&
                Objects.equals(ObjectName, that.ObjectName) &&
                Objects.equals(Type, that.Type) &&
                Arrays.equals(Sources, that.Sources);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hash(SchemaName, PackageName, ObjectName, Type) + Arrays.hashCode(Sources);
    }

}
