/*
 * Wraps one cached enumeration, a list of EnumItem rows plus its enum name and catalog, which
 * EnumSubsys and EnumItem fill in through the package-private setters. Lookups scan the list in
 * order, comparing names without case and values as ints, and a miss throws one of the not-found
 * exceptions. The sort methods reorder the cached list itself, so every holder of getList sees the
 * new order. The delete methods remove rows from the database through EnumItem.delete and then
 * drop the item, or the whole enum, from EnumSubsys's cache.
 */
package com.obdenix.sab.enumerates;

import com.obdenix.sab.enumerates.exception.EnumNameNotFoundException;
import com.obdenix.sab.enumerates.exception.EnumNotFoundException;
import com.obdenix.sab.enumerates.exception.EnumValueNotFoundException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;

public class EnumData
{
  // 缓存的数据列表
  private List<EnumItem> data = null;
  // 分类名称
  private String catalog = null;
  // 枚举名称
  private String enumname = null;

  /**
   * The list is kept as given, not copied: it is the same list EnumSubsys caches and EnumItem.save
   * appends to, so changes made through either show up here.
   */
  public EnumData(List list)
  {
    data = list;
  }

  //用于EnumSubsys内部调用新增枚举时使用
  void setEnumName(String enumname)
  {
    this.enumname = enumname;
  }

  public String getEnumName()
  {
    return enumname;
  }

  //用于EnumSubsys内部调用新增枚举时使用
  void setCatalog(String catalog)
  {
    this.catalog = catalog;
  }

  public String getCatalog()
  {
    return catalog;
  }

  /**
   * 通过valuename得到value值
   * @param name String
   * @throws EnumNameNotFoundException 如果指定的名字找不到值，则抛出此异常
   * @return int
   */
  public int getValueByName(String name) throws EnumNameNotFoundException
  {
    Iterator it = data.iterator();
    while (it.hasNext())
    {
      EnumItem item = (EnumItem) it.next();
      // A null name throws NullPointerException here; with duplicate names the first one in list
      // order wins.
      if (name.compareToIgnoreCase(item.getName())==0)
      {
        return item.getValue().intValue();
      }
    }
    throw new EnumNameNotFoundException(getEnumName() +
                                        ":value not found by name \"" + name +
                                        "\"");
  }

  /**
   * 通过value值得到valuename
   * @param value int
   * @return String
   * @throws EnumValueNotFoundException 如果指定的值找不到名字，则抛出此异常
   */
  public String getNameByValue(int value) throws EnumValueNotFoundException
  {
    // Values are matched by int equality; the first item in list order with that value supplies
    // the name.
    Iterator it = data.iterator();
    while (it.hasNext())
    {
      EnumItem item = (EnumItem) it.next();
      if (value == item.getValue().intValue())
      {
        return item.getName();
      }
    }
    throw new EnumValueNotFoundException(getEnumName() +
                                         ":name not found by value "
                                         + value);
  }

  /**
   * 通过enumname得到brief
   * @param name String
   * @return String
   *@throws EnumNameNotFoundException 如果指定的名字找不到brief，则抛出此异常
   */
  public String getBrief(String name) throws EnumNameNotFoundException
  {
    Iterator it = data.iterator();
    while (it.hasNext())
    {
      EnumItem item = (EnumItem) it.next();
      if (name.compareToIgnoreCase(item.getName())==0)
      {
        return item.getBrief();
      }
    }
    throw new EnumNameNotFoundException(getEnumName() +
                                        ":brief not found by name \"" + name +
                                        "\"");
  }

  /**
   * 取得指定值对应的解释信息
   * @param value int
   * @return String
   *@throws EnumValueNotFoundException 如果指定的值找不到解释信息，则抛出此异常
   */
  public String getBrief(int value) throws EnumValueNotFoundException
  {
    Iterator it = data.iterator();
    while (it.hasNext())
    {
      EnumItem item = (EnumItem) it.next();
      if (value==item.getValue().intValue())
      {
    	  return item.getBrief();
      }
    }
    throw new EnumValueNotFoundException(getEnumName() +
                                         ":brief not found by value " + value);
  }

  //获取缓存的枚举列表
  public List<EnumItem> getList()
  {
    return data;
  }

  //获取缓存的枚举列表克隆的拷贝
  public List<EnumItem> getList(boolean deepclone)
  {
    // With false, the cached list itself is returned, as getList() does.
    if (deepclone == false)
    {
      return data;
    }
    ArrayList list = new ArrayList();
    Iterator it = data.iterator();
    while (it.hasNext())
    {
      EnumItem t = (EnumItem) it.next();
      // Each copy is a new EnumItem with the same five fields, so setters on the copies leave the
      // cached items unchanged.
      EnumItem item = new EnumItem();
      item.setBrief(t.getBrief());
      item.setCatalog(t.getCatalog());
      item.setEnumName(t.getEnumName());
      item.setName(t.getName());
      item.setValue(t.getValue());

      list.add(item);
    }
    return list;
  }

  //取得按名字排序后的枚举值列表
  public List getNameSortedList(boolean asc)
  {
    // Sorts the cached list in place; for example names "b" and "A" ascending come out "A", "b",
    // because the comparison ignores case.
    Collections.sort(data, new EnumItemComparator("name", asc));
    return data;
  }

  //取得按值排序后的枚举值列表
  public List getValueSortedList(boolean asc)
  {
    Collections.sort(data, new EnumItemComparator("value", asc));
    return data;
  }

  //删除枚举列表的所有数据
  public void delete() throws HibernateException
  {
    // Each item is deleted in its own transaction, so if one fails, the earlier deletions stay
    // committed and the enum stays in the cache.
    Iterator it = data.iterator();
    while (it.hasNext())
    {
      EnumItem item = (EnumItem) it.next();
      item.delete();
    }
    // Runs only after every row is gone, taking the whole enum out of the cache.
    EnumSubsys.deleteEnumDataFromCache(getEnumName());
  }

  //根据名字从数据库和缓存中删除数据
  public void delete(String name) throws HibernateException
  {
    Iterator it = data.iterator();
    while (it.hasNext())
    {
      EnumItem item = (EnumItem) it.next();
      // Only the first item whose name matches without case is deleted; if nothing matches, the
      // method returns without error.
      if (item.getName().compareToIgnoreCase(name)==0)
      {
        item.delete();
        deleteItemFromCacheList(item.getName());
        return;
      }
    }
  }

  //根据名字得到枚举值对象
  public EnumItem getEnumItemByName(String name) throws EnumNotFoundException
  {
    Iterator it = data.iterator();
    while (it.hasNext())
    {
      EnumItem item = (EnumItem) it.next();
      if (name.equalsIgnoreCase(item.getName()))
      {
        return item;
      }
    }
    // A miss throws instead of returning null.
    throw new EnumNotFoundException("EnumItem: '" + name + "'");
  }

  //根据名字删除缓存中的对应项目
  private void deleteItemFromCacheList(String name)
  {
    if (data == null)
    {
      return;
    }
    int length = data.size();
    // The loop breaks right after the removal, so the shrinking list is never read past its new
    // end.
    for (int i = 0; i < length; i++)
    {
      EnumItem item = data.get(i);
      if (name.equalsIgnoreCase(item.getName()))
      {
        data.remove(i);
        break;
      }
    }
    // Removing the last item also takes the enum out of the cache, so a later getEnumData for this
    // name throws EnumNotFoundException.
    if (data.size() == 0)
    {
      EnumSubsys.deleteEnumDataFromCache(getEnumName());
    }
  }

  //Item根据名字或值的比较类
  private class EnumItemComparator
      implements Comparator, Serializable
  {
    private boolean asc = true;
    private String sortfield = null;
    public EnumItemComparator(String sortfield, boolean asc)
    {
      this.asc = asc;
      this.sortfield = sortfield;
    }

    /**
     * A sort field of "name" (in any case) compares names without case; any other field compares
     * the int values. When asc is false the sign is flipped, so values 3 and 7 give -1 ascending
     * and 1 descending.
     */
    public int compare(Object o1, Object o2)
    {
      EnumItem item1 = (EnumItem) o1;
      EnumItem item2 = (EnumItem) o2;
      int result = 0;
      if (sortfield.compareToIgnoreCase("name") == 0)
      {
        result = item1.getName().compareToIgnoreCase(item2.getName());
      }
      else
      {
        int value1 = item1.getValue();
        int value2 = item2.getValue();
        // The three-way test avoids the overflow that value1 - value2 could give for ints far
        // apart.
        result = value1 == value2 ? 0 : value1 > value2 ? 1 : -1;
      }
      result = asc ? result : -result;
      return result;
    }

    /**
     * Keeps Object identity, so two comparators are equal only when they are the same instance.
     */
    public boolean equals(Object obj)
    {
      return super.equals(obj);
    }
  }

}
