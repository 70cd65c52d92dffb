package com.sap.xsahaa.database;

import java.util.Objects;

public class ViewDefinition implements DataSourceDefinition {

    /**
     * Schema and object name are fixed at construction. SQL is set later through setSQL.
     */
    private String SchemaName = null;
    private String ObjectName = null;
    private String SQL = null;
    private String Type = "View";
    /**
     * ViewDefinition defines the storage relevant information of an existing HANA View.
     * It only retrieves the information and does not create anything in the Database.
     * It could also be used to check for the existence of a certain View.
     */
    public ViewDefinition(String SchemaName, String ViewName)
    {
        this.SchemaName = SchemaName;
        this.ObjectName = ViewName;
    }

    /**
     * With this constructor the object name stays null.
     */
    public ViewDefinition(String SchemaName)
    {
        this.SchemaName = SchemaName;
    }


    @Override
    public String getSchemaName() {
        return SchemaName;
    }

    @Override
    public String getPackageName() {
        // Always null: a view definition carries no package.
        return null;
    }

    @Override
    public String getObjectName() {
        return ObjectName;
    }

    public void setSQL(String SQL){this.SQL = SQL;}

    public String getSQL(){return SQL;}

    /**
     * SQL takes part in equality. Two definitions of the same view are unequal until both hold the
     * same SQL.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViewDefinition that = (ViewDefinition) o;
        return Objects.equals(getSchemaName(), that.getSchemaName()) &&
                Objects.equals(getObjectName(), that.getObjectName()) &&
                Objects.equals(getSQL(), that.getSQL()) &&
                Objects.equals(Type, that.Type);
    }

    /**
     * SQL is left out because it can change after construction; equal definitions still hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getSchemaName(), getObjectName(), Type);
    }

}
