/*
 * Holds a demand response as a Smack IQ: a demand ID, a count string, prompt text, server time, an
 * action, and in-station and out-of-station groups of MerchantDetailBean lists. The fields are
 * filled through setters, and the nested station classes expose their counts and lists as public
 * fields. getChildElementXML builds nothing into its buffer, so it returns an empty string.
 */
package com.mellalix.didi.client.xmpp;

import com.mellalix.didi.client.personal.MerchantDetailBean;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

/**
 * 新增需求响应
 */
public class DemandIQ extends IQ {
    
    /**
     * action code
     */
    public enum DemandAction {
        
        ACTION_CONFIRM("confirm"),
        
        ACTION_RELEASE("release"),
        
        ACTION_RESULTDEMAND("resultdemand"),
        
        ACTION_VERIFY("verify");

        private String ActionCode="";

        private DemandAction(String inActionCode) {
            this.ActionCode = inActionCode;

        }

        /**
         * Returns the code such as "confirm", not the constant name, so name() and toString()
         * differ.
         */
        @Override
        public String toString() {
            return ActionCode;
        }

        /**
         * Scans the four codes in order; an unknown or null code returns null, so callers must
         * check the result.
         */
        public static DemandAction getAction(String inActionCode) {
                for (DemandAction t : DemandAction.values()) {
                    if (t.ActionCode.equals(inActionCode)) {
                        return t;
                    }
                }
                return null;
          }
    }
    
    public String getServertime() {
		return servertime;
	}

	public void setServertime(String servertime) {
		this.servertime = servertime;
	}
    
    
	/**
	 * Both lists start empty, so callers can add to them without null checks; allCount and
	 * offlineCount default to 0 and are not derived from the list sizes.
	 */
	public static class InStation{
    	/** 全部司机数量 **/
		public int allCount;
		/** 离线司机数量 **/
		public int offlineCount;
		/** 在线司机对象 **/
    	public List<MerchantDetailBean> onlines= new ArrayList<MerchantDetailBean>();
    	/** 离线司机对象 **/
    	public List<MerchantDetailBean> offlines = new ArrayList<MerchantDetailBean>();
		
	}
	/**
	 * The count is kept as the raw string, not parsed into a number.
	 */
	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}


	/**
	 * instation and outstaion are null until their setters are called.
	 */
	public InStation getInstation() {
		return instation;
	}

	public void setInstation(InStation instation) {
		this.instation = instation;
	}

	public OutStation getOutstaion() {
		return outstaion;
	}

	public void setOutstaion(OutStation outstaion) {
		this.outstaion = outstaion;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	
	/**
	 * merchants starts empty, and allCount defaults to 0 independently of the list size.
	 */
	public static class OutStation{
		/** 全部司机数量 **/
		public int allCount;
		/** 商家 **/
    	public List<MerchantDetailBean> merchants= new ArrayList<MerchantDetailBean>();
		
	}


	/** 服务器消息发送时间 **/
	private String servertime;
	/** 服务器响应的商家数量 **/
	private  String  count ;
	/** 需求ID **/
	private String id;
	/** 站内 **/
	private InStation instation;
	/** 站外 **/
	private OutStation outstaion;
	/** 提示信息 **/
    private String content;
    /**
     * Null until setAction is called.
     */
    private DemandAction action;
    
    /** 消息节点 **/  
    public final static String NODENAME = "demand";
    /** 命名空间 **/
    public final static String DEMAND_NAME_SPACE = "jabber:iq:demand";   
    

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();
		return buf.toString();
	}

	public DemandAction getAction() {
		return action;
	}

	public void setAction(DemandAction action) {
		this.action = action;
	}

}
