/*
 * Servlet that starts the hit-count schedule in init by creating UserHitService with true, and
 * stops it in destroy.
 */
package com.jalnovia.biframe.unilog.hit.servlet;

import com.jalnovia.biframe.unilog.hit.service.UserHitService;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class UserHitServlet extends HttpServlet {
	private UserHitService userHitService;
	   public UserHitServlet(){
	       super();
	   }
	
	   public void init(ServletConfig config) throws ServletException {
	        super.init( config );
	        //      ......添加定时启动类
	        userHitService=new UserHitService(true);
	    }
	   public void destroy(){
		   // The field is null when init never ran to the end, so destroy then has nothing to
		   // stop.
		   if(userHitService!=null ){
			   userHitService.stopSchedule();
		   }
	   }
}
