/*
 * Looks up CDI beans from static code that cannot use injection. A static BeanManager taken from
 * CDI.current() when the class loads serves every lookup. setBeanManager swaps in another one,
 * such as a test container's, and resetBeanManager clears it so later lookups ask CDI.current()
 * again. getBean resolves one bean for a type and qualifiers and returns its contextual reference,
 * while getBeans returns a reference for every bean of the type; both log failures instead of
 * throwing.
 */
package com.elnoto.platform;

import com.elnoto.viakoolibraries.utils.log.CustomLoggerAwareLogger;

import java.util.HashSet;
import java.util.Set;

import javax.enterprise.inject.Default;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.CDI;
import javax.enterprise.util.AnnotationLiteral;

import org.apache.log4j.Logger;

public class BeanHolder
{
    private static Logger log = CustomLoggerAwareLogger.getLogger(BeanHolder.class);

    /**
     * Evaluated once when the class initialises, so a CDI container must already be running by the
     * first use of BeanHolder.
     */
    private static BeanManager beanManager = CDI.current().getBeanManager();

    //-------------------------------------------------------------------------------------------------
    /**
     * For testing you can set the beanManager.
     * Example:
     *   private static Weld weld;
     *   private static WeldContainer container;
     *
     *   @BeforeClass
     *   public static void setUpBase()
     *   {
     *       weld = new Weld();
     *       weld.disableDiscovery();
     *       weld.beanClasses(StubExampleImpl.class);
     *       weld.addPackages(true, Main.class, BeanHolder.class, CustomLoggerAwareLogger.class);
     *
     *       container = weld.initialize();
     *       BeanHolder.setBeanManager(container.getBeanManager());
     *   }
     *
     *   @AfterClass
     *   public static void shutDownBase()
     *   {
     *       weld.shutdown();
     *       BeanHolder.resetBeanManager();
     *   }
     *
     * @param beanManager
     */
    public static void setBeanManager(BeanManager beanManager)
    {
        BeanHolder.beanManager = beanManager;
    }

    //-------------------------------------------------------------------------------------------------
    private static BeanManager getBeanManager()
    {
        // The field is null only after resetBeanManager or a null argument to setBeanManager; the
        // fallback is fetched anew on each call, not cached.
        return BeanHolder.beanManager != null ? BeanHolder.beanManager : CDI.current().getBeanManager();
    }

    //-------------------------------------------------------------------------------------------------
    public static void resetBeanManager()
    {
        BeanHolder.beanManager = null;
    }

    //-------------------------------------------------------------------------------------------------
    public static <T> T getBean(Class<T> clazz)
    {
        // The anonymous AnnotationLiteral subclass builds a @Default qualifier instance at
        // runtime, so the lookup matches beans with that qualifier.
        return getBean(clazz, new AnnotationLiteral<Default>(){});
    }

    //-------------------------------------------------------------------------------------------------
    @SuppressWarnings("unchecked")
    public static <T> T getBean(Class<T> clazz, AnnotationLiteral... literals)
    {
        try
        {
            // resolve picks one bean from the candidate set; any exception from resolving or
            // creating the reference, ambiguity included, is logged below and the method returns
            // null.
            Bean<T> bean = (Bean<T>) getBeanManager().resolve(getBeanManager().getBeans(clazz, literals));
            return (T) getBeanManager().getReference(bean, clazz, getBeanManager().createCreationalContext(bean));
        }
        catch (Exception ex)
        {
            log.error("Error fetching bean for " + clazz.getSimpleName(), ex);
        }
        return null;
    }

    //-------------------------------------------------------------------------------------------------
    @SuppressWarnings("unchecked")
    public static <T> Set<T> getBeans(Class<T> clazz)
    {
        Set<T> beans = new HashSet<>();

        try
        {
            for (final Bean<?> b : getBeanManager().getBeans(clazz))
            {
                // Resolving a one-element set yields that bean, so each candidate gets its own
                // reference instead of one winner being chosen.
                Bean<T> bean = (Bean<T>) getBeanManager().resolve(new HashSet<Bean<?>>() {{ add(b); }});
                beans.add((T)getBeanManager().getReference(bean, clazz, getBeanManager().createCreationalContext(bean)));
            }
        }
        catch (Exception ex)
        {
            // An exception stops the loop, so the returned set holds only the references gathered
            // before it.
            log.error("Error fetching bean for "+ clazz.getSimpleName(), ex);
        }

        return beans;
    }
}
