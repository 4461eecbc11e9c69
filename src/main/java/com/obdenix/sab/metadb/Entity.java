/*
 * Describes one mapped table and the class that represents its rows, through catalogId, className,
 * tableName and the inherited base fields. Its Property rows are fetched through
 * MetaDBSubsys.loadFromCache by entity id, ordered by id. That property list drives four
 * generators: Java source from a class-path template, a Hibernate mapping XML, a SELECT and a
 * CREATE TABLE statement. The last three put the OBJID key first and the fixed bookkeeping columns
 * after the property columns. Saves and deletes go to the database first and then to the cache,
 * while the static finders read only from the cache.
 */
package com.obdenix.sab.metadb;

import com.obdenix.sab.exception.DBException;
import com.obdenix.sab.metadb.exception.MetaDBException;
import com.obdenix.sab.metadb.utils.DateCharType;
import com.obdenix.sab.metadb.utils.RemoveTagType;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xerces.dom.DocumentImpl;
import org.springframework.util.StringUtils;
import org.w3c.dom.Document;

/**
 *  数据库映射实体
 *  <p>
 *  Entity与Property决定了MetaObject的属性,该类为Hibernate映射,可以由管理工具直接修改
 *  <br>
 * 该类提供了属性的导出功能，以根据Entity定义来自动导出MetaObject的对象发射， 目前，可以导出Hibernate的配置文件，以及MetaObject类源代码
 *  如何要导出MetaObject类源码，需要实际上Hibernate的映射文件已经配好并起作用
 */
public class Entity extends MetaBase implements Cloneable
{
    private static final Logger logger = Logger.getLogger(Entity.class);

    public static final String HIBERNATE_NAME="Entity";//for hibernate hbm name

    /**
     * Passed as the second argument of every MetaDBSubsys.loadFromCache call in this class,
     * including the Property list query.
     */
    public static final String TABLE_NAME="ENTITY";

    /**
     * OBJID and the six column constants after it are fixed columns written by getSelectStatement,
     * getCreateTableStatement and exportHibernateConfigFile, with OBJID as the key in each.
     */
    public static final String METADB_ID = "OBJID";

    public static final String METADB_ENTITY_ID = "CLSID";

    public static final String METADB_VERSION = "VERSION";

    public static final String METADB_CREATE_TIME= "CREATETIMESTAMP";

    public static final String METADB_UPDATE_TIME = "UPDATETIMESTAMP";

    /**
     * When hasRemoveTag is false, getSelectStatement returns only rows holding '0' here, and the
     * create statement defaults the column to 0.
     */
    public static final String METADB_REMOVE_TAG = "REMOVETAG";

    public static final String METADB_SHARE_MODE = "SHAREMODE";

    //特殊表的表名,该表中isSpecFlag为true的属性不参与导出
    public static final String METADB_SPEC_FLAG_TABLE = "DOCREPORT";

    /**
     * Id of the owning EntityCatalog; getCatalog resolves it and EntityCatalog.save(Entity) sets
     * it.
     */
    protected int catalogId;

    /**
     * Fully qualified name of the row class; createInstance loads it by reflection, and
     * exportJavaSource splits it at the last dot into package and simple name.
     */
    protected String className;
    /**
     * Physical table name used in the generated SQL, the mapping XML and the template; isSpecTable
     * compares it with DOCREPORT.
     */
    protected String tableName;

    public Entity() {

    }

    public int getCatalogId() {
        return catalogId;
    }

    public void setCatalogId(int catalogId) {
        this.catalogId = catalogId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * 判断表tableName是否为特殊表DOCREPORT(不区分大小写)
     */
    private boolean isSpecTable(){
        // A null tableName gives false, because equalsIgnoreCase returns false for a null
        // argument.
        return METADB_SPEC_FLAG_TABLE.equalsIgnoreCase(tableName);
    }

    /**
     * 根据该Entity的定义，创建出相应的MetaObject实体引用
     */
    public MetaObject createInstance() throws MetaDBException {
        try {
            // Needs an accessible no-arg constructor; a missing class, a failing constructor or a
            // class that is not a MetaObject all reach the catch below and become a
            // MetaDBException.
            MetaObject mtObj = (MetaObject)Class.forName(this.className).newInstance();
            // The new object carries this entity's id, linking it to this definition.
            mtObj.setMetaDBEntityId(this.id);
            return mtObj;
        } catch ( Exception ex ) {
            throw new MetaDBException("创建MetaObject对象失败",ex);
        }
    }

    /**
     * 根据Id，获取该类的对象引用，将调用createInstance
     *
     * @param id
     */
    public MetaObject getObjectInstance(int id) throws MetaDBException {
        // A throwaway instance exists only to run load with the condition o.id=<id>, e.g. o.id=5
        // for id 5; the first row is returned, or null when none matched.
        List _list = createInstance().load("o.id="+id);
        return _list.size()==0?null:(MetaObject)_list.get(0);
    }

    /**
     * 导出该Class类的java代码
     * <br>
     * 读取模板文件metaobject.txt,将其中@@...@@形式的占位符替换为该实体的定义后写入文件
     *
     * @param filename
     */
    public void exportJavaSource(String filename)
            throws java.io.IOException {

        InputStreamReader rdr = null;
        BufferedReader brdr = null;
        FileWriter fw = null;

        try {

            StringBuffer sb = new StringBuffer();

            // The template must be on the context class path; if it is absent the stream is null
            // and the InputStreamReader constructor throws NullPointerException.
            java.io.InputStream in = Thread.currentThread().getContextClassLoader().
                    getResourceAsStream("com/obdenix/sab/metadb/resource/metaobject.txt");

            rdr = new java.io.InputStreamReader(in);
            brdr = new java.io.BufferedReader(rdr);

            String s = null;
            // readLine drops line endings, so each line is re-terminated with \n; the text uses \n
            // on every platform and always ends with one.
            while ( (s = brdr.readLine()) != null) {
                sb.append(s + "\n");
            }
            String src = sb.toString();

            // Every replaceAll but the toString one treats its replacement as a regex replacement, so
            // a "$" or "\" inside a name or caption is interpreted rather than copied.
            src = src.replaceAll("@@CURRENT_DATE@@", new java.util.Date().
                                 toString());

            String packageName = null;

            // Placeholders whose source field is null stay in the output as written; a null
            // className, for example, leaves @@ENTITY_CLASSNAME@@, @@HBM_CLASS_NAME@@ and
            // @@HBM_PACKAGE_NAME@@ in place.
            if (className != null) {

                StringBuffer sbClassName =
                        new StringBuffer(className);

                StringBuffer sbTemp = new StringBuffer(className);
                sbTemp = sbTemp.reverse();

                // In the reversed text the first dot sits at the length of the simple name:
                // com.a.b.Foo (length 11) reversed is ooF.b.a.moc with its dot at 3, so the simple
                // name is substring(8, 11) = Foo and the package is substring(0, 7) = com.a.b.
                int pos = sbTemp.indexOf(".");

                // This local shadows the className field for the rest of the block, so the
                // replacements below use only the simple name.
                String className = sbClassName.substring(
                        sbClassName.length() - pos,
                        sbClassName.length());
                packageName = sbClassName.substring(0, sbClassName.length() -
                        pos - 1);

                src = src.replaceAll("@@ENTITY_CLASSNAME@@",
                                     className);

                // The mapped class name is the simple name with an HBM_ prefix unless it already
                // starts with one: Foo becomes HBM_Foo, while HBM_Foo stays HBM_Foo.
                if (className.indexOf("HBM_") == 0) {
                    src = src.replaceAll("@@HBM_CLASS_NAME@@",
                                         className);
                } else {
                    src = src.replaceAll("@@HBM_CLASS_NAME@@",
                            "HBM_" + className);

                }

            }

            if (brief != null) {
                src = src.replaceAll("@@ENTITY_BRIEF@@", brief);
            }

            if (tableName != null) {
                src = src.replaceAll("@@ENTITY_TABLE_NAME@@",
                                     tableName);
            }

            if (name != null) {
                src = src.replaceAll("@@ENTITY_NAME@@", name);
            }

            if (packageName != null) {
                // The .hbm suffix is appended unless the first .hbm occurrence is at the very end:
                // com.a.b becomes com.a.b.hbm (index -1 differs from 3), while com.a.hbm (length
                // 9, index 5 = 9 - 4) is kept as is.
                if (packageName.indexOf(".hbm") !=
                    packageName.length() - 4) {
                    src = src.replaceAll("@@HBM_PACKAGE_NAME@@",
                                         packageName + ".hbm");
                } else {
                    src = src.replaceAll("@@HBM_PACKAGE_NAME@@",
                                         packageName);
                }
            }

            // The id order of this list fixes the order of the fields, accessors, clone lines and
            // toString lines in the generated class.
            java.util.List list = getPropertyList();

            StringBuffer sbDeclare = new StringBuffer();
            StringBuffer sbOpt = new StringBuffer();
            StringBuffer sbCloned = new StringBuffer();
            StringBuffer sbToString = new StringBuffer();
            StringBuffer sbConstructor = new StringBuffer();

            for (int nTmp = 0; nTmp < list.size(); nTmp++) {

                Property p = (Property) list.get(nTmp);
                // 属性类型99以及特殊表中的特殊属性不导出
                if (p.name == null || p.getPropertyType() == 99 || (isSpecTable()&&p.isSpecFlag) ) {
                    continue;
                }

                // Accessors use the capitalized name and the field uses the uncapitalized one: a
                // property named UserName yields the field userName with getUserName and
                // setUserName.
                String pName = StringUtils.capitalize(p.name);
                String setPName = "set" + pName;
                String getPName = "get" + pName;

                pName = StringUtils.uncapitalize(p.name);

                // The same Java type string is used for the field, the getter return type and the
                // setter parameter.
                String typeString = p.getJavaType();

                // Each kept property adds one piece to each of the five buffers, and each buffer
                // replaces its own placeholder after the loop.
                sbCloned.append("\t\tcloned." + pName + " = this." + pName +
                                ";\n");

                //构造函数中复制属性
                sbConstructor.append("\t\tthis." + pName + " = meta." +
                                     pName + ";\n");

                //定义属性变量
                sbDeclare.append("\t/** " + p.brief + " */\n");
                sbDeclare.append("\t protected " + typeString + " " + pName +
                                 ";\n\n");

                //属性设置和定义
                sbOpt.append("\t/**\n");
                sbOpt.append("\t* 取得" + p.caption + "\n");
                sbOpt.append("\t* @return " + p.caption + "\n");
                sbOpt.append("\t*/\n");
                sbOpt.append("\tpublic " + typeString + " " + getPName + "(" +
                             ") { return " + pName+";" +
                             " }\n\n");

                sbOpt.append("\t/**\n");
                sbOpt.append("\t* 设置" + p.caption + "\n");
                sbOpt.append("\t* @param " + pName + " " + p.caption +
                             "\n");
                sbOpt.append("\t*/\n");
                  sbOpt.append("\tpublic void " + setPName + "( " + typeString+" "+ pName+
                                " ) { this." + pName + " = " +
                                pName + ";" +
                                " }\n\n");

                // For a property userName the generated line is sb.append(
                // "userName["+this.userName+"] \n" ); with the backslash-n escape kept as source
                // text.
                sbToString.append("\t\tsb.append( \"" + pName +
                                  "[\"+this." + pName +
                                  "+\"] \\n\" );\n");

            }

            src = src.replaceAll("@@PROPERTYS_CLONED@@",sbCloned.toString());
            src = src.replaceAll("@@PROPERTIES_OPERATION@@",
                                 sbOpt.toString());
            src = src.replaceAll("@@PROPERTIES_DECLEAR@@",
                                 sbDeclare.toString());
            // Quoted, so the "\n" escape of the generated toString keeps its backslash.
            src = src.replaceAll("@@PROPERTY_STRING@@",
                                 java.util.regex.Matcher.quoteReplacement(sbToString.toString()));
            src = src.replaceAll("@@PROPERTYS_CONSTRUCTOR@@",
                                 sbConstructor.toString());

            // DOCREPORT entities get a class extending the document base with the default document
            // lifecycle; all other entities extend MetaObject and get null as their lifecycle
            // object.
            if(isSpecTable()){
                String docCls = "com.obdenix.busin.doc.AbstractDocBase";
                String lifecycle = "com.obdenix.busin.doc.DocDefaultLifecycle.getInstance()";
                src = src.replaceAll("@@PARENT_CLASS_NAME@@",docCls);
                src = src.replaceAll("@@DEFAULT_LIFECYCLE_OBJECT@@",lifecycle);
            }else{
                String docCls = "com.obdenix.sab.metadb.MetaObject";
                src = src.replaceAll("@@PARENT_CLASS_NAME@@",docCls);
                src = src.replaceAll("@@DEFAULT_LIFECYCLE_OBJECT@@","null");//默认null
            }
            logger.debug(src);
            // FileWriter(String) overwrites any existing file and encodes with the platform
            // default charset.
            fw = new FileWriter(filename);
            fw.write(src);
            // Closing here and again in finally does no harm, because closing an already closed
            // writer has no effect; the finally block covers the failure paths.
            fw.close();
        } catch (IOException ex) {
            throw ex;
        } finally {
            if(brdr!=null){brdr.close();}
            if(rdr!=null){rdr.close();}
            if(fw!=null){fw.close();}
        }
    }

    /**
     * 导出hibern配置文件
     *
     */
    public void exportHibernateConfigFile(String filename) throws java.io.IOException{

        // The mapping is built as a detached tree under root, and root is attached to the document
        // only just before serializing.
        Document doc=new DocumentImpl();
        org.w3c.dom.Element root = doc.createElement("hibernate-mapping");

        org.w3c.dom.Element item = doc.createElement("class");
        // The fully qualified className goes here, unlike the simple names put into the Java
        // template.
        item.setAttribute("name",className);
        item.setAttribute("table",tableName);
        item.setAttribute("lazy","false");
        root.appendChild(item);

        org.w3c.dom.Element item_id = doc.createElement("id");
        item_id.setAttribute("name","id");
        item_id.setAttribute("column",this.METADB_ID);
        item_id.setAttribute("type","java.lang.Integer");
        item.appendChild(item_id);

        // MetaDBIDGenerator produces the ids and receives the table name through a param named
        // name.
        org.w3c.dom.Element item_gen=doc.createElement("generator");
        item_gen.setAttribute("class","com.obdenix.sab.metadb.MetaDBIDGenerator");
        item_id.appendChild(item_gen);

        org.w3c.dom.Element item_param=doc.createElement("param");
        item_param.setAttribute("name","name");
        item_param.appendChild(doc.createTextNode(tableName));
        item_gen.appendChild(item_param);

        List list = this.getPropertyList();
        for(int i=0;i<list.size();i++){
          Property p = (Property)list.get(i);
          // Type 99 properties and flagged DOCREPORT properties are left out, matching the fields
          // that exportJavaSource generates.
          if(p.getPropertyType()==99 || (isSpecTable()&&p.isSpecFlag))
            continue;


          item_param = doc.createElement("property");
          String pName = StringUtils.uncapitalize(p.name);
          item_param.setAttribute("name",pName);
          // Columns are upper-cased in the mapping, whereas getSelectStatement and
          // getCreateTableStatement use columnName exactly as stored.
          item_param.setAttribute("column",p.columnName.toUpperCase());

          //如何根据p的定义获取合理的Hibernate标准类型
          String javaType = p.getJavaType(true);
          // A property whose Hibernate type resolves to null is left out of the mapping entirely
          // rather than mapped without a type.
          if(javaType!=null){
            item_param.setAttribute("type",javaType);
            item.appendChild(item_param);
          }
        }

        //成员变量的标准属性
        item_param = doc.createElement("property");
        // The six fixed columns map onto properties named metaDBEntityId through metaDBShareMode;
        // entity id, remove tag and share mode are marked not-null.
        item_param.setAttribute("name","metaDBEntityId");
        item_param.setAttribute("column",this.METADB_ENTITY_ID);
        item_param.setAttribute("type","java.lang.Integer");
        item_param.setAttribute("not-null","true");
        item.appendChild(item_param);

        item_param = doc.createElement("property");
        item_param.setAttribute("name","metaDBVersion");
        item_param.setAttribute("column",this.METADB_VERSION);
        item_param.setAttribute("type","java.lang.Integer");
        item.appendChild(item_param);

        // Both timestamps use DateCharType and the remove tag uses RemoveTagType, each written by
        // its class name.
        item_param = doc.createElement("property");
        item_param.setAttribute("name","metaDBCreateTime");
        item_param.setAttribute("column",this.METADB_CREATE_TIME);
        item_param.setAttribute("type",DateCharType.class.getName());
        item.appendChild(item_param);

        item_param = doc.createElement("property");
        item_param.setAttribute("name","metaDBUpdateTime");
        item_param.setAttribute("column",this.METADB_UPDATE_TIME);
        item_param.setAttribute("type",DateCharType.class.getName());
        item.appendChild(item_param);

        item_param = doc.createElement("property");
        item_param.setAttribute("name","metaDBRemoveTag");
        item_param.setAttribute("column",this.METADB_REMOVE_TAG);
        item_param.setAttribute("type",RemoveTagType.class.getName());
        item_param.setAttribute("not-null","true");
        item.appendChild(item_param);

        item_param = doc.createElement("property");
        item_param.setAttribute("name","metaDBShareMode");
        item_param.setAttribute("column",this.METADB_SHARE_MODE);
        item_param.setAttribute("type","java.lang.Integer");
        item_param.setAttribute("not-null","true");
        item.appendChild(item_param);

        doc.appendChild(root);

        FileWriter fw = null;

        try {

            // The output is indented and carries a UTF-8 encoding declaration.
            org.apache.xml.serialize.OutputFormat format =
                    new org.apache.xml.serialize.OutputFormat(doc,"UTF-8",true);
            java.io.StringWriter stringOut = new java.io.StringWriter();

            org.apache.xml.serialize.XMLSerializer serial = new
                org.apache.xml.serialize.XMLSerializer(
                    stringOut, format);
            serial.asDOMSerializer();

            // The document element is serialized into a StringWriter so the DOCTYPE can be spliced
            // into the text before it is written.
            serial.serialize( doc.getDocumentElement() );

            String s = stringOut.toString();
            String rpl = ">\n<!DOCTYPE hibernate-mapping PUBLIC \n" +
                         "\t\t\"-//Hibernate/Hibernate Mapping DTD 2.0//EN\"\n" +
                         "\t\t\"http://hibernate.sourceforge.net/hibernate-mapping-2.0.dtd\">\n" +
                         "<hibernate-mapping>";

            // The DOCTYPE is inserted only where a '>' directly followed by a newline precedes the
            // <hibernate-mapping> start tag, i.e. after the XML declaration; otherwise the text is
            // written without a DOCTYPE.
            s = s.replaceAll(">\n<hibernate-mapping>",rpl);

            logger.debug(s);
            fw = new FileWriter(filename);
            fw.write(s);
            fw.close();
        } catch (IOException ex) {
            // Write failures are logged with the file name and rethrown unchanged.
            logger.error("export xml file[" + filename + "] write error:"+ex.toString());
            throw ex;
        } finally {
            if(fw!=null){fw.close();}
        }
    }

    /**
     * 根据name直接获取属性定义
     *
     * @param name
     */
    public Property getPropertyByName(String name) {
        return Property.get(name, this.id);
    }

    /**
     * 根据ID直接获取属性定义
     *
     * @param id
     */
    public Property getPropertyById(int id) {
        // The lookup uses the property id alone and is not limited to this entity's properties.
        return Property.get( id);
    }

    /**
     * 级联获取从属该实体的所有属性
     *
     * @param name
     * @param asc
     */
    public java.util.List getPropertyList(String name, boolean asc) {
        // name becomes a Property field in the order by clause: for entity 7,
        // getPropertyList("id", true) yields from Property as a where a.entityId=7 order by a.id
        // asc.
        String oSql = "from Property as a  where a.entityId="+this.id
                      + " order by a."+name + ( asc ? " asc" : " desc" );
	return MetaDBSubsys.loadFromCache(oSql,TABLE_NAME);
    }

    public java.util.List getPropertyList() {
        return getPropertyList("id",true);
    }

    public boolean hasProperty(String name) {
      if ( getPropertyByName(name) == null ) return false;
      return true;
    }

    /**
     * 获取主分类
     */
    public EntityCatalog getCatalog(){
      // Returns null when no catalog has this catalogId, because EntityCatalog.get returns null
      // when nothing matches.
      return EntityCatalog.get(this.catalogId);
    }

    public void save() throws DBException {
        // A non-positive id marks the entity as new before the write; if the database call throws,
        // the cache is left untouched and isNew stays true.
        if (this.id <= 0) {
            isNew=true;
        }
        MetaDBSubsys.dataOperatorOnDB(MetaDBSubsys.OP_TYPE_SAVE, this);
        MetaDBSubsys.dataOperatorOnCache(MetaDBSubsys.OP_TYPE_SAVE, this);
        isNew=false;
    }

    public void save(Property p) {
        // The entity must already have an id, because that id becomes the property's entityId.
        if (this.id <= 0) {
            throw new IllegalArgumentException("Entity is not a valid object(id<=0)");
        }

        if (p == null) {
            throw new IllegalArgumentException("save Property can't be null");
        }

        p.entityId=this.id;
        p.save();
    }

    public void delete(boolean deleteData) throws DBException {
        // An unsaved entity (id <= 0) is left alone; after a delete the id is reset to 0, so a
        // later save treats the entity as new.
        if (this.id > 0) {
	    MetaDBSubsys.dataOperatorOnDB(MetaDBSubsys.OP_TYPE_DELETE, this);
            MetaDBSubsys.dataOperatorOnCache(MetaDBSubsys.OP_TYPE_DELETE, this);
            this.id = 0;
        }
    }

    public String getSelectStatement( boolean hasRemoveTag ) {
        StringBuffer sb = new StringBuffer();

        sb.append("SELECT ");
        // Columns come in this order: OBJID, then every property's column in id order, then the
        // six fixed columns; unlike the exports, no property is skipped here.
        sb.append(MetaDBSubsys.leftSeparator+this.METADB_ID+MetaDBSubsys.rightSeparator).append(',');

        List list = this.getPropertyList();
        for(int i=0;i<list.size();i++){
          Property p = (Property)list.get(i);
          sb.append(MetaDBSubsys.leftSeparator+p.columnName+MetaDBSubsys.rightSeparator).append(',');
        }

        sb.append(MetaDBSubsys.leftSeparator+this.METADB_ENTITY_ID+MetaDBSubsys.rightSeparator).append(',');
        sb.append(MetaDBSubsys.leftSeparator+this.METADB_VERSION+MetaDBSubsys.rightSeparator).append(',');
        sb.append(MetaDBSubsys.leftSeparator+this.METADB_CREATE_TIME+MetaDBSubsys.rightSeparator).append(',');
        sb.append(MetaDBSubsys.leftSeparator+this.METADB_UPDATE_TIME+MetaDBSubsys.rightSeparator).append(',');
        sb.append(MetaDBSubsys.leftSeparator+this.METADB_REMOVE_TAG+MetaDBSubsys.rightSeparator).append(',');
        sb.append(MetaDBSubsys.leftSeparator+this.METADB_SHARE_MODE+MetaDBSubsys.rightSeparator);

        sb.append(" FROM "+MetaDBSubsys.leftSeparator+this.getTableName()+MetaDBSubsys.rightSeparator);

        // The REMOVETAG column in this WHERE clause is written without the separators.
        if ( !hasRemoveTag ) {
            sb.append(" WHERE "+this.METADB_REMOVE_TAG+"='0' ");
        }
        logger.debug(sb.toString());
        return sb.toString();
    }

    /**
     * 返回根据字段表产生的创建表SQL语句
     */
    public String getCreateTableStatement() {
        // Only an entity with an id above 0 is accepted.
        if (this.id <= 0) {
            throw new java.lang.IllegalMonitorStateException(
                    "Entity not inited[id<=0]");

        }
        StringBuffer ret=new StringBuffer();
        StringBuffer sb = new StringBuffer();
        java.util.List propList = getPropertyList();
        for (int n = 0; n < propList.size(); n++) {
            Property p = (Property) propList.get(n);
            String typeString = p.getSQLType();
            // A property without an SQL type is logged and left out of the table.
            if (typeString == null) {
                logger.info("filed type return sqltype null"+
                            "[property.id=" + p.id
                            + "]");
            } else {
                // Each property fragment ends with a comma, and the fixed columns appended after
                // it use up that trailing comma.
                sb.append(MetaDBConfig.leftSeparator + p.columnName +
                            MetaDBConfig.rightSeparator + " " +
                            typeString + ",");
            }
        }

        ret.append("CREATE TABLE " + MetaDBConfig.leftSeparator+this.getTableName() + MetaDBConfig.rightSeparator);
        ret.append("("+MetaDBConfig.leftSeparator+this.METADB_ID +MetaDBConfig.rightSeparator+ " INT not null,");
        ret.append(sb.toString());
        ret.append(MetaDBConfig.leftSeparator +this.METADB_ENTITY_ID+MetaDBConfig.rightSeparator+ " INT not null,");
        ret.append(MetaDBConfig.leftSeparator +this.METADB_VERSION+MetaDBConfig.rightSeparator+ " INT not null,");
        ret.append(MetaDBConfig.leftSeparator +this.METADB_CREATE_TIME+MetaDBConfig.rightSeparator+ " Date default sysdate,");
        ret.append(MetaDBConfig.leftSeparator +this.METADB_UPDATE_TIME+MetaDBConfig.rightSeparator+ " Date default sysdate,");
        ret.append(MetaDBConfig.leftSeparator +this.METADB_REMOVE_TAG+MetaDBConfig.rightSeparator+ " INT default 0,");
        ret.append(MetaDBConfig.leftSeparator +this.METADB_SHARE_MODE+MetaDBConfig.rightSeparator+ " INT default 0,");
        // The key constraint is named after the entity name; an entity named Foo gets
        // PK_METADB_Foo_ID.
        ret.append("CONSTRAINT PK_METADB_" + this.name + "_ID PRIMARY KEY (" + MetaDBConfig.leftSeparator+this.METADB_ID + MetaDBConfig.rightSeparator + ") )");
        return ret.toString();
    }

    public void CreateTable(boolean forced) {
        java.util.ArrayList sqls = new java.util.ArrayList();
        // With forced, a drop runs before the create, both in one list passed to
        // executeNonQueryOnDB; the DROP uses the bare table name without separators.
        if(forced){
            sqls.add("DROP TABLE "+this.tableName);
            sqls.add(this.getCreateTableStatement());
        }
        else
        {
            sqls.add(this.getCreateTableStatement());
        }
        MetaDBSubsys.executeNonQueryOnDB(sqls);
    }

    public Object clone() {
        Entity cloned = (Entity) super.clone();
        // Base fields are copied by setBaseInfo, then this class's three fields; a subclass such as
        // Entity2 stays of its own class with its own fields.
        cloned.setBaseInfo(this);

        cloned.catalogId = this.catalogId;

        cloned.tableName = this.tableName;

        cloned.className = this.className;

        return cloned;
     }

     public static Entity get(String name) {
        // The name is lower-cased before the lookup, and a null name does not throw.
        String _name = name == null? "":name.toLowerCase();
        // 转义单引号,避免名称破坏查询语句
        _name = _name.replace("'", "''");
        // After escaping, O'Hara is searched as o''hara.
        List list =  MetaDBSubsys.loadFromCache(
                "from Entity as a where a.name='" +
                _name + "'", TABLE_NAME);
         // Only the first match is returned, and null when nothing matches.
         if(list.size()<=0){return null;}
         return (Entity)list.get(0);
     }

     public static Entity get(int id) {
       List list =  MetaDBSubsys.loadFromCache("from Entity as a where a.id=" +
                                      id, TABLE_NAME);
        if (list.size() <= 0) {
            return null;
        }
        return (Entity) list.get(0);
     }

     public static List getEntitys() {
        return MetaDBSubsys.loadFromCache("from Entity as a order by a.id", TABLE_NAME);
     }
    /**
     * 根据所属分类获取相应的Entity定义
     * @param catalogId
     */
     public static List getEntitysByCatalog(int catalogId) {
        // Non-positive catalog ids are rejected before any query is built.
        if(catalogId<=0){
          throw new IllegalArgumentException("arguemnt catalogId["+catalogId+"] <=0");
        }
        return MetaDBSubsys.loadFromCache("from Entity as a where a.catalogId=" +catalogId, TABLE_NAME);
     }

     public String toString() {
        StringBuffer sb = new StringBuffer();

        // The base text is extended with one key[value] line per Entity field.
        sb.append(super.toString());

        sb.append("catalogId[").append(this.catalogId).append("]\n");
        sb.append("tablename[").append(this.tableName).append("]\n");
        sb.append("className[").append(this.className).append("]\n");

        return sb.toString();
    }

}
