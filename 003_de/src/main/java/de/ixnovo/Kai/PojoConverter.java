package de.ixnovo.Kai;

import de.ixnovo.Annotations.DB;
import de.ixnovo.Basics.B2Convert;
import de.ixnovo.Basics.B2Protocol;
import de.ixnovo.DataItems.B2DataElementBooleanItem;
import de.ixnovo.DataItems.B2DataElementDateItem;
import de.ixnovo.DataItems.B2DataElementDecimalItem;
import de.ixnovo.DataItems.B2DataElementFormatItem;
import de.ixnovo.DataItems.B2DataElementIntegerItem;
import de.ixnovo.DataItems.B2DataElementItem;
import de.ixnovo.DataItems.B2DataElementKeyItem;
import de.ixnovo.DataItems.B2DataItem;
import de.ixnovo.DataItems.B3DataGroupItem;
import de.ixnovo.Kai.pojo.converter.TimestampConverter;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class PojoConverter
{
   /**
    * These caches are keyed by class names. Each map is filled once and then reused for later
    * conversions.
    */
   private static Map<String, Map<String, String>> translatorMap = new ConcurrentHashMap<>();
   private static Map<String, Map<String, Class<?>>> fieldTypeMap = new ConcurrentHashMap<>();

   private static Map<String, String> getFieldTranslator(Class<?> itemClass, Class<?> pojoClass)
   {
      // The key combines the item class and the pojo class. However, the translation depends only
      // on the pojo class's fields.
      Map<String, String> result = translatorMap.get(itemClass.getName() + "|" + pojoClass.getName());
      if (result == null)
      {
         synchronized (translatorMap)
         {
            // The map is filled first and only then published in the cache, so a thread that reads
            // it without taking the lock sees it complete.
            result = new TreeMap<>();
            Field[] fields = pojoClass.getDeclaredFields();
            for (Field field : fields)
            {
               DB db = field.getAnnotation(DB.class);
               if (db != null)
               {
                  // The b2name attribute takes priority over name. Keys are stored in lower case
                  // to match the lower case names from getFieldname.
                  if (!db.b2name().isBlank())
                     result.put(db.b2name().toLowerCase(), field.getName());
                  else if (!db.name().isBlank())
                     result.put(db.name().toLowerCase(), field.getName());
               }
            }
            translatorMap.put(itemClass.getName() + "|" + pojoClass.getName(), result);
         }
      }
      return result;
   }

   private static Map<String, Class<?>> getFieldTypes(Class<?> pojoClass)
   {
      Map<String, Class<?>> result = fieldTypeMap.get(pojoClass.getName());
      if (result == null)
      {
         synchronized (fieldTypeMap)
         {
            result = new TreeMap<>();
            Field[] fields = pojoClass.getDeclaredFields();
            for (Field field : fields)
            {
               DB db = field.getAnnotation(DB.class);
               if (db != null)
               {
                  // Types are recorded only for fields with a non-blank name. Fields that have
                  // only a b2name are looked up later through getDeclaredField.
                  if (!db.name().isBlank())
                  {
                     result.put(db.name().toLowerCase(), field.getType());
                  }
               }
            }
            fieldTypeMap.put(pojoClass.getName(), result);
         }
      }
      return result;
   }

   private static String getFieldname(B2DataItem item)
   {
      String fieldName = null;
      if (item instanceof B2DataElementItem)
         fieldName = ((B2DataElementItem) item).getDbFieldName();
      // The database field name is preferred, and the plain field name is used as a fallback. The
      // result is always in lower case.
      if (fieldName == null)
         fieldName = item.getFieldName();
      fieldName = fieldName.toLowerCase();
      return fieldName;
   }

   /**
    * Convert a POJO into a data group type. At first we search for a field
    * translator that will translate data group field names into POJO field names.
    * If there is no entry then we simply use the data group field name in our getter.
    * 
    * @param pojo       pojo to convert
    * @param clazz      target type of result, the data group type
    * @param <IT>       source data type, here the pojo type
    * @param <OT>       result data type, here the data group type
    * @return new object of type target type, initialized with data from POJO
    */
   @SuppressWarnings("unchecked")
   public static <IT, OT extends B3DataGroupItem> OT convertToDataGroup(IT pojo, Class<OT> clazz)
   {
      try
      {
         Map<String, String> fieldTranslator = getFieldTranslator(clazz, pojo.getClass());

         OT result = clazz.getDeclaredConstructor().newInstance();

         Iterator<B2DataItem> iter = result.getFields().iterator();
         while (iter.hasNext())
         {
            B2DataItem item = iter.next();
            if (item instanceof B3DataGroupItem)
            {
               // if we have a data group field then we make a recursion
               // to copy the values from the POJO into the grouped elements.
               item.copyFrom(convertToDataGroup(pojo, ((B3DataGroupItem) item).getClass()));
            }
            else {

               try
               {
                  String fieldName = getFieldname(item);
                  fieldName = fieldTranslator.getOrDefault(fieldName, fieldName);
                  // The getter name is formed from the translated name with its first letter in
                  // upper case. Elements without such a getter are only logged at fine level and
                  // stay unset.
                  Method m = pojo.getClass().getMethod("get" + B2Convert.capitalize(fieldName));
                  setGrpValue(pojo, (B2DataElementItem)item, m);
               }
               catch (NoSuchMethodException nsme)
               {
                  B2Protocol.getInstance().fine("convertToDataGroup: " + nsme.toString());
               }
   
            }
         }
   
         return result;
      }

      catch (NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e)
      {
         throw new RuntimeException(e);
      }
   }

   /**
    * Convert a data group item into a POJO. Field names are translated with the
    * field translator. Using Java reflection we search for a setter with matching
    * parameter type and set the value in the pojo.
    * 
    * @param grp        DataGroup object
    * @param pojo       POJO object that receives the values
    * @param <IT>       source data type, here the data group type
    * @param <OT>       result data type, here the POJO type
    * @return the given POJO, initialized with data from data group
    */
   public static <IT extends B3DataGroupItem,OT> OT convertToPojo(IT grp, OT pojo)
   {
      try
      {
         Map<String, String> fieldTranslator = getFieldTranslator(grp.getClass(), pojo.getClass());
         Map<String, Class<?>> fieldTypList = getFieldTypes(pojo.getClass());

         Iterator<B2DataItem> iter = grp.getFields().iterator();
         while (iter.hasNext())
         {
            B2DataItem item = iter.next();
            if (item instanceof B3DataGroupItem)
            {
               // Nested groups write into the same pojo instance, so their fields land flat on
               // that object.
               pojo = convertToPojo((B3DataGroupItem)item, pojo);
            }
            else
            {

               try
               {
                  String fieldName = getFieldname(item);
                  fieldName = fieldTranslator.getOrDefault(fieldName, fieldName);
                  Class<?> fieldType;

                  // The cached @DB type is used first. Otherwise the declared field type is used.
                  // A missing field or setter is logged as severe, and the conversion then goes on
                  // with the next element.
                  fieldType = fieldTypList.get(fieldName);
                  if (fieldType == null)
                     fieldType = pojo.getClass().getDeclaredField(fieldName).getType();

                  Method m = pojo.getClass().getMethod("set" + B2Convert.capitalize(fieldName), fieldType);
                  setPojoValue((B2DataElementItem)item, pojo, m);
               }
               catch (NoSuchMethodException | NoSuchFieldException nsme)
               {
                  B2Protocol.getInstance().severe("convertToPojo: " + nsme.toString());
               }

            }
         }

         return pojo;
      }
      catch (IllegalAccessException | SecurityException | IllegalArgumentException | InvocationTargetException e)
      {
         throw new RuntimeException(e);
      }
   }


   /**
    * Set a value in pojo object if there is a matching setter method.
    * 
    * @param item       element item of data group
    * @param pojo       POJO object
    * @param m          Setter method for the field in the POJO
    * @return result of the method call
    * @throws IllegalAccessException 
    * @throws IllegalArgumentException
    * @throws InvocationTargetException
    */
   private static Object setPojoValue(B2DataElementItem item, Object pojo, Method m) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException
   {
      Object result = null;
      Class<?>[] parameterTypes = m.getParameterTypes();
      if (parameterTypes.length != 1)
         throw new IllegalArgumentException("Falsche Parameteranzahl für Methode " + m.getName() + " (" + parameterTypes.length + " Parameter)");

      if (parameterTypes[0] == String.class)
         result = item.toExternalString().trim();
      else if (parameterTypes[0] == BigDecimal.class)
      {
         if (item instanceof B2DataElementDecimalItem)
            result = ((B2DataElementDecimalItem) item).getContent();
         else
            throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp ("
                  + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
      }
      else if (parameterTypes[0] == Integer.class)
      {
         if (item instanceof B2DataElementIntegerItem)
            result = ((B2DataElementIntegerItem) item).getContent();
         else if (item instanceof B2DataElementKeyItem)
         {
            // For key items, empty content becomes null rather than 0. Non-empty content must
            // parse as an integer, or Integer.valueOf throws.
            if (!item.isContentEmpty())
               result = Integer.valueOf(item.toString().trim());
            else
               result = null;
         }
         else
         {
            throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp ("
                  + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
         }
      }
      else if (parameterTypes[0] == Boolean.class)
      {
         if (item instanceof B2DataElementIntegerItem)
         {
            // Integer content is true only when it equals 1. Any other value, such as 2, is false.
            result = ((B2DataElementIntegerItem) item).getContent() == 1 ? true : false;
         }
         else if (item instanceof B2DataElementBooleanItem)
            result = ((B2DataElementBooleanItem) item).getContent();
         else
         {
            throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp ("
                  + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
         }
      }
      else if (parameterTypes[0] == Timestamp.class)
      {
         if (item instanceof B2DataElementDateItem)
            result = new TimestampConverter().convert2Java(item.toInternalString());
         else
            throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp ("
                  + item.getClass().getSimpleName() + " => " + parameterTypes[0].getSimpleName() + ")");
      }
      else
         throw new IllegalArgumentException("Ungültiger Parametertyp für Methode " + m.getName()
               + " (" + parameterTypes[0].getSimpleName() + ")");

      m.invoke(pojo, result);
      return result;
   }

   /**
    * This formatter is shared and static, so calls to setGrpValue lock it while formatting, as
    * SimpleDateFormat is not thread-safe. A Timestamp is reduced to its date, for example
    * "20240131".
    */
   private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
   static
   {
      sdf.setCalendar(new GregorianCalendar(TimeZone.getDefault()));
   };

   /**
    * Set the value in a data group element item if there is a return value.
    * 
    * @param pojo         POJO object
    * @param item         Element item of a data group
    * @param m            Getter method for the data group field in pojo.
    * @return result of the method call
    */
   private static Object setGrpValue(Object pojo, B2DataElementItem item, Method m)
   {
      Object result = null;
      try
      {
         result = m.invoke(pojo);
         if (result instanceof String)
         {
            if (item instanceof B2DataElementDateItem)
            {
               // Date and format items take the string as internal form. All other items parse it
               // as external, displayed text.
               item.fromInternalString((String) result);
            }
            else if (item instanceof B2DataElementFormatItem)
            {
               item.fromInternalString((String) result);
            }
            else
               item.fromExternalString((String) result);
         }
         else if (result instanceof BigDecimal)
         {
            if (item instanceof B2DataElementDecimalItem)
               ((B2DataElementDecimalItem) item).setContent((BigDecimal) result);
            else
               throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp ("
                  + result.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
         }
         else if (result instanceof Integer)
         {
            if (item instanceof B2DataElementKeyItem)
            {
               ((B2DataElementKeyItem) item).fromExternalString(result.toString());
            }
            else if (item instanceof B2DataElementIntegerItem)
            {
               ((B2DataElementIntegerItem) item).fromExternalString(result.toString());
            }
            else
            {
               throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp ("
                     + result.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
            }
         }
         else if (result instanceof Boolean)
         {
            if (item instanceof B2DataElementIntegerItem)
            {
               ((B2DataElementIntegerItem) item).setContent((Boolean) result ? 1 : 0);
            }
            else if (item instanceof B2DataElementBooleanItem)
               ((B2DataElementBooleanItem) item).setContent((Boolean) result);
            else
               throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp ("
                  + result.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
         }
         else if (result instanceof Timestamp)
         {
            if (item instanceof B2DataElementDateItem)
               synchronized (sdf) { ((B2DataElementDateItem) item).setContent(sdf.format(result)); }
            else
               throw new IllegalArgumentException("Ungültiger Quell-Feldtyp für Ziel-Parametertyp ("
                   + result.getClass().getSimpleName() + " => " + item.getClass().getSimpleName() + ")");
         } else
            if (result != null)
               B2Protocol.getInstance().severe("Ziel-Parametertyp (" + result.getClass().getSimpleName() + " wird nicht konvertiert.");
      } catch (Exception e)
      {
         // Every error is only logged at info level, and the item stays as it was. The conversion
         // therefore never fails because of a single field.
         B2Protocol.getInstance().info("Field: " + item.getFieldName() + " => " + e.getMessage());
      }

      return result;
   }
}
