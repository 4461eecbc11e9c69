/*
 * Builds the list of InitGroup objects that drive cache loading by SAX-parsing XML config files
 * found through the context class loader. loadInitListFromDir resolves a classpath directory and
 * passes each .xml file in it to loadInitListFromFile, logging and skipping files that fail.
 * loadInitListFromFile runs one file through ConfigReader, which collects an InitGroup for each
 * initGroup element. For each nested init element it adds a TableCommander or an SQLCommander.
 */
package com.obdenix.sab.cache;

import com.obdenix.sab.cache.exception.CacheException;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CacheConfig{
	private static final Logger logger = Logger.getLogger(CacheConfig.class);
	/**
	 * 从指定的目录中读取Xml文件进行Cache缓存配置(目录下的所有xml文件都进行XML解析)
	 * @param dirName 配置文件目录
	 * @return 初始化组列表
	 * @throws CacheException
	 */
	public static List loadInitListFromDir(String dirName) throws CacheException {

		File dir = null;
		try {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			URL fileUrl = cl.getResource(dirName);
			logger.info("配置："+dirName+"\tURL:"+fileUrl);
			if(fileUrl!=null) {				
				String s = fileUrl.toString();
				// Drops the first five characters of the URL string, the "file:" scheme, e.g.
				// "file:/app/classes/cacheCfg" becomes "/app/classes/cacheCfg".
				s = s.substring(5);
				logger.info("最后目标路径："+s);
				dir = new File(s);
			} else {
				logger.warn("缓存文件目录不存在:"+dirName);
			}
		} catch(Exception e) {
			throw new CacheException("读取缓存文件目录["+dirName+"]失败", e);
		}
		
		List initList = new ArrayList();
		// When the directory resource was not found, dir stays null and an empty list is returned
		// instead of an exception.
		if(dir!=null) {
			logger.info("从"+dir.getAbsolutePath()+"读取cache配置文件!");
			File[] files = dir.listFiles();
			if(files==null) {
				throw new CacheException("无法获得目录["+dir.getAbsolutePath()+"]中的文件列表，配置的路径是["+dirName+"]");
			}
			logger.info("找到"+files.length+"个缓存配置文件");
			for(int i=0;i<files.length;i++) {
				File file = files[i];
				// The extension test ignores case, so "orders.Xml" is read and "readme.txt" is
				// skipped.
				if(!file.getName().toUpperCase().endsWith(".XML")) continue;
				// The name is rebuilt relative to the classpath, because loadInitListFromFile
				// resolves it through the class loader rather than the file system.
				String fileName = dirName+"/"+file.getName();
				try {
					logger.info("开始读取缓存配置文件["+file.getName()+"]");
					initList.addAll(loadInitListFromFile(fileName));
					logger.info("完成读取缓存配置文件["+file.getName()+"]");
				} catch(Exception ex) {
					logger.warn("缓存配置文件["+fileName+"]读取失败", ex);
				}
			}
		}
		return initList;
	}	
	/**
	 * 从指定的Xml文件读取Cache缓存配置
	 * @param fileName 配置文件名
	 * @return 初始化组列表
	 * @throws IllegalArgumentException
	 */
	public static List loadInitListFromFile(String fileName) throws IllegalArgumentException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		URL fileUrl = cl.getResource(fileName);
		if (null == fileUrl) {
			throw new IllegalArgumentException("File["+fileName+"] cannot be found in CLASS_PATH");
		}
		logger.debug("Ready to read config file named["+fileUrl.toString()+"]");
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		XMLReader xmlReader = null;
		SAXParser saxParser = null;
		try {
			// External general and parameter entities are switched off, so the parser does not
			// resolve them while reading the file.
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			saxParser = spf.newSAXParser();
			xmlReader = saxParser.getXMLReader();
		} catch (Exception ex) {
			logger.error("Fail to initialize xml parser", ex);
			throw new IllegalArgumentException("Fail to initialize xml parser");  
		}
		
		ConfigReader reader =  new ConfigReader();
		xmlReader.setContentHandler(reader);
		try {
			xmlReader.parse(fileUrl.toString());
		} catch (Exception ex) {
			logger.error("Parse xml file failed", ex);
			throw new IllegalArgumentException("Config file cannot be parsed");
		}
		logger.info("Config file parsed successful, "+reader.initList.size()+" initializer group readed");
		return reader.initList;
	}
	
	/**
	 * The group field carries the current InitGroup from its start tag to its end tag, so every
	 * init element must sit inside an initGroup element. initList is recreated at each document
	 * start.
	 */
	protected static class ConfigReader extends DefaultHandler {
		public List initList;
		private InitGroup group;
		@Override
		public void startElement(String uri, String localName, String qName,
								 Attributes attributes) throws SAXException {
			if (qName.equals("init")) {
				//Initializer Info
				String tableName = attributes.getValue("table");
				// A missing or blank table attribute aborts the whole file with a SAXException.
				if (tableName == null || tableName.trim().length() == 0) {
					logger.error("Cannot get attribute[table]");
					throw new SAXException("Attribute[table] of Element[init] cannot be null or empty");
				}

				String sql = attributes.getValue("sql");
				
				List commanders = group.getInitList();
				if (sql == null || sql.trim().length() == 0) {
					// Table names are trimmed and uppercased, e.g. " orders " becomes "ORDERS". A
					// non-blank sql attribute selects SQLCommander, and otherwise TableCommander
					// is used.
					commanders.add(new TableCommander(tableName.trim().toUpperCase()));
				} else {
					commanders.add(new SQLCommander(sql.trim(), tableName.trim().toUpperCase()));
				}
				group.setInitList(commanders);
			} else if (qName.equals("initGroup")) {
				group = new InitGroup(attributes.getValue("name"));
			}
		}

		@Override
		public void startDocument() throws SAXException {
			initList = new ArrayList();
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (qName.equals("initGroup")) {
				// The group is added only at its end tag, after all of its init elements have been
				// appended.
				initList.add(group);
			}
		}
	}

}
