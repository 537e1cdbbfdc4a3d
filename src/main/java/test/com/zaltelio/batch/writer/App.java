/*
 * Boots the program by loading one Spring XML context from the classpath.
 */
package test.com.humuson.batch.writer;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class App 
{
    public static void main( String[] args )
    {
    	 	String springConfig="jobs/quartz-job-launcher-context.xml";
    		new ClassPathXmlApplicationContext(springConfig);
    }
}
