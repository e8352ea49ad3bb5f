/*
 * Converts between Kotlin KClass objects and Java Class objects, mapping primitive classes to
 * their wrapper classes when going from KClass to Java.
 */
package classmap;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KClass;

public final class JvmClassMappingKt {
   public JvmClassMappingKt() {
   }

   // Maps a primitive class to its boxed counterpart; other classes are returned unchanged.
   public static final <T> Class<T> getJavaObjectType(KClass<T> $this$javaObjectType) {
      Intrinsics.checkParameterIsNotNull($this$javaObjectType, "$this$javaObjectType");
      // The KClass must also be a ClassBasedDeclarationContainer, otherwise this cast throws.
      Class javaClass = ((ClassBasedDeclarationContainer)$this$javaObjectType).getJClass();
      if (!javaClass.isPrimitive()) {
         return javaClass;
      }
      // The nine names cover int, long, short, byte, char, float, double, boolean and void; for
      // example a KClass over int.class yields Integer.class, and an unmatched name keeps the
      // primitive class.
      switch (javaClass.getName()) {
         case "double":
            javaClass = Double.class;
            break;
         case "int":
            javaClass = Integer.class;
            break;
         case "byte":
            javaClass = Byte.class;
            break;
         case "char":
            javaClass = Character.class;
            break;
         case "long":
            javaClass = Long.class;
            break;
         case "void":
            javaClass = Void.class;
            break;
         case "boolean":
            javaClass = Boolean.class;
            break;
         case "float":
            javaClass = Float.class;
            break;
         case "short":
            javaClass = Short.class;
            break;
         default:
            break;
      }
      return javaClass;
   }

   /**
    * Wraps a Java class in the KClass that Reflection supplies, after the null check, so the
    * result can later be passed back to getJavaObjectType.
    */
   public static final <T> KClass<T> getKotlinClass(Class<T> $this$kotlin) {
      Intrinsics.checkParameterIsNotNull($this$kotlin, "$this$kotlin");
      return Reflection.getOrCreateKotlinClass($this$kotlin);
   }
}
