package com.mellalix.didi.client.personal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心-服务记录的Bean --详情
 */
public class ServiceRecordBean implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Every value is kept as the string returned by JSONObject.getString, including numeric or
     * flag-like fields such as budget, times or ishandling.
     */
    public String orderid;
    public String did;
    public String mid;
    public String orderstatus;
    public String updatetime;
    public String description;
    public String userid;
    public String createtime;
    public String demandstatus;
    public String remark;
    public String voice;
    public String sid;
    public String servicename;
    public String servicetype;
    public String businessname;
    public String label;
    public String servicequality;
    public String integrityindex;
    public String attitude;
    public String location;
    public String detailname;
    public String city;
    public String endcity;
    public String demandtime;
    public String endtime;
    public String endlocation;
    public String budget;
    public String payment;
    public String pass;
    public String times;
    public String mileage;
    public String category;
    public String belong;
    public String ishandling;
    public String istodoor;
    public String isdriver;
    public String cartype;
    public String brandname;
    public String modelname;
    public String insure;
    public String truck;
    /**
     * Stays null unless the "image" value in the record is a JSON array.
     */
    public List<String> imageList;
    public String merchantmobile;
    public String company;
    public List<ServiceDetailProgressBean> process;
    /**
     * Stays null when the record carries an empty "comment" object.
     */
    public Comment comment;

    /**
     * Stays null when the record carries an empty "reply" object.
     */
    public Reply reply;

    /**
     * Filled from the "merchantphoto" key.
     */
    public String businessPhoto;

    /**
     * enumber, express and com are read only when sid equals EDBIND_UNCONFIRM, and stay null
     * otherwise.
     */
    public String enumber;
    public String express;
    public String com;

    /**
     * Values of sid, compared as strings. Only EDBIND_UNCONFIRM changes how getServiceRecord reads
     * a record.
     */
    public static final String EDBIND_UNCONFIRM = "1";
    public static final String ED_CONFIRM = "2";
    public static final String UN_BIND = "0";

    /**
     * @return the orderid
     */
    public String getOrderid() {
        return orderid;
    }

    /**
     * @param orderid
     *            the orderid to set
     */
    public void setOrderid(final String orderid) {
        this.orderid = orderid;
    }

    /**
     * @return the did
     */
    public String getDid() {
        return did;
    }

    /**
     * @param did
     *            the did to set
     */
    public void setDid(final String did) {
        this.did = did;
    }

    /**
     * @return the mid
     */
    public String getMid() {
        return mid;
    }

    /**
     * @param mid
     *            the mid to set
     */
    public void setMid(final String mid) {
        this.mid = mid;
    }

    /**
     * @return the orderstatus
     */
    public String getOrderstatus() {
        return orderstatus;
    }

    /**
     * @param orderstatus
     *            the orderstatus to set
     */
    public void setOrderstatus(final String orderstatus) {
        this.orderstatus = orderstatus;
    }

    /**
     * @return the updatetime
     */
    public String getUpdatetime() {
        return updatetime;
    }

    /**
     * @param updatetime
     *            the updatetime to set
     */
    public void setUpdatetime(final String updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * @return the userid
     */
    public String getUserid() {
        return userid;
    }

    /**
     * @param userid
     *            the userid to set
     */
    public void setUserid(final String userid) {
        this.userid = userid;
    }

    /**
     * @return the createtime
     */
    public String getCreatetime() {
        return createtime;
    }

    /**
     * @param createtime
     *            the createtime to set
     */
    public void setCreatetime(final String createtime) {
        this.createtime = createtime;
    }

    /**
     * @return the demandstatus
     */
    public String getDemandstatus() {
        return demandstatus;
    }

    /**
     * @param demandstatus
     *            the demandstatus to set
     */
    public void setDemandstatus(final String demandstatus) {
        this.demandstatus = demandstatus;
    }

    /**
     * @return the remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * @param remark
     *            the remark to set
     */
    public void setRemark(final String remark) {
        this.remark = remark;
    }

    /**
     * @return the voice
     */
    public String getVoice() {
        return voice;
    }

    /**
     * @param voice
     *            the voice to set
     */
    public void setVoice(final String voice) {
        this.voice = voice;
    }

    /**
     * @return the sid
     */
    public String getSid() {
        return sid;
    }

    /**
     * @param sid
     *            the sid to set
     */
    public void setSid(final String sid) {
        this.sid = sid;
    }

    /**
     * @return the servicename
     */
    public String getServicename() {
        return servicename;
    }

    /**
     * @param servicename
     *            the servicename to set
     */
    public void setServicename(final String servicename) {
        this.servicename = servicename;
    }

    /**
     * @return the servicetype
     */
    public String getServicetype() {
        return servicetype;
    }

    /**
     * @param servicetype
     *            the servicetype to set
     */
    public void setServicetype(final String servicetype) {
        this.servicetype = servicetype;
    }

    /**
     * @return the businessname
     */
    public String getBusinessname() {
        return businessname;
    }

    /**
     * @param businessname
     *            the businessname to set
     */
    public void setBusinessname(final String businessname) {
        this.businessname = businessname;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label
     *            the label to set
     */
    public void setLabel(final String label) {
        this.label = label;
    }

    /**
     * @return the servicequality
     */
    public String getServicequality() {
        return servicequality;
    }

    /**
     * @param servicequality
     *            the servicequality to set
     */
    public void setServicequality(final String servicequality) {
        this.servicequality = servicequality;
    }

    /**
     * @return the integrityindex
     */
    public String getIntegrityindex() {
        return integrityindex;
    }

    /**
     * @param integrityindex
     *            the integrityindex to set
     */
    public void setIntegrityindex(final String integrityindex) {
        this.integrityindex = integrityindex;
    }

    /**
     * @return the attitude
     */
    public String getAttitude() {
        return attitude;
    }

    /**
     * @param attitude
     *            the attitude to set
     */
    public void setAttitude(final String attitude) {
        this.attitude = attitude;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return location;
    }

    /**
     * @param location
     *            the location to set
     */
    public void setLocation(final String location) {
        this.location = location;
    }

    /**
     * @return the detailname
     */
    public String getDetailname() {
        return detailname;
    }

    /**
     * @param detailname
     *            the detailname to set
     */
    public void setDetailname(final String detailname) {
        this.detailname = detailname;
    }

    /**
     * @return the city
     */
    public String getCity() {
        return city;
    }

    /**
     * @param city
     *            the city to set
     */
    public void setCity(final String city) {
        this.city = city;
    }

    /**
     * @return the endcity
     */
    public String getEndcity() {
        return endcity;
    }

    /**
     * @param endcity
     *            the endcity to set
     */
    public void setEndcity(final String endcity) {
        this.endcity = endcity;
    }

    /**
     * @return the demandtime
     */
    public String getDemandtime() {
        return demandtime;
    }

    /**
     * @param demandtime
     *            the demandtime to set
     */
    public void setDemandtime(final String demandtime) {
        this.demandtime = demandtime;
    }

    /**
     * @return the endtime
     */
    public String getEndtime() {
        return endtime;
    }

    /**
     * @param endtime
     *            the endtime to set
     */
    public void setEndtime(final String endtime) {
        this.endtime = endtime;
    }

    /**
     * @return the endlocation
     */
    public String getEndlocation() {
        return endlocation;
    }

    /**
     * @param endlocation
     *            the endlocation to set
     */
    public void setEndlocation(final String endlocation) {
        this.endlocation = endlocation;
    }

    /**
     * @return the budget
     */
    public String getBudget() {
        return budget;
    }

    /**
     * @param budget
     *            the budget to set
     */
    public void setBudget(final String budget) {
        this.budget = budget;
    }

    /**
     * @return the payment
     */
    public String getPayment() {
        return payment;
    }

    /**
     * @param payment
     *            the payment to set
     */
    public void setPayment(final String payment) {
        this.payment = payment;
    }

    /**
     * @return the pass
     */
    public String getPass() {
        return pass;
    }

    /**
     * @param pass
     *            the pass to set
     */
    public void setPass(final String pass) {
        this.pass = pass;
    }

    /**
     * @return the times
     */
    public String getTimes() {
        return times;
    }

    /**
     * @param times
     *            the times to set
     */
    public void setTimes(final String times) {
        this.times = times;
    }

    /**
     * @return the mileage
     */
    public String getMileage() {
        return mileage;
    }

    /**
     * @param mileage
     *            the mileage to set
     */
    public void setMileage(final String mileage) {
        this.mileage = mileage;
    }

    /**
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    /**
     * @param category
     *            the category to set
     */
    public void setCategory(final String category) {
        this.category = category;
    }

    /**
     * @return the belong
     */
    public String getBelong() {
        return belong;
    }

    /**
     * @param belong
     *            the belong to set
     */
    public void setBelong(final String belong) {
        this.belong = belong;
    }

    /**
     * @return the ishandling
     */
    public String getIshandling() {
        return ishandling;
    }

    /**
     * @param ishandling
     *            the ishandling to set
     */
    public void setIshandling(final String ishandling) {
        this.ishandling = ishandling;
    }

    /**
     * @return the istodoor
     */
    public String getIstodoor() {
        return istodoor;
    }

    /**
     * @param istodoor
     *            the istodoor to set
     */
    public void setIstodoor(final String istodoor) {
        this.istodoor = istodoor;
    }

    /**
     * @return the isdriver
     */
    public String getIsdriver() {
        return isdriver;
    }

    /**
     * @param isdriver
     *            the isdriver to set
     */
    public void setIsdriver(final String isdriver) {
        this.isdriver = isdriver;
    }

    /**
     * @return the cartype
     */
    public String getCartype() {
        return cartype;
    }

    /**
     * @param cartype
     *            the cartype to set
     */
    public void setCartype(final String cartype) {
        this.cartype = cartype;
    }

    /**
     * @return the brandname
     */
    public String getBrandname() {
        return brandname;
    }

    /**
     * @param brandname
     *            the brandname to set
     */
    public void setBrandname(final String brandname) {
        this.brandname = brandname;
    }

    /**
     * @return the modelname
     */
    public String getModelname() {
        return modelname;
    }

    /**
     * @param modelname
     *            the modelname to set
     */
    public void setModelname(final String modelname) {
        this.modelname = modelname;
    }

    /**
     * @return the insure
     */
    public String getInsure() {
        return insure;
    }

    /**
     * @param insure
     *            the insure to set
     */
    public void setInsure(final String insure) {
        this.insure = insure;
    }

    /**
     * @return the truck
     */
    public String getTruck() {
        return truck;
    }

    /**
     * @param truck
     *            the truck to set
     */
    public void setTruck(final String truck) {
        this.truck = truck;
    }

    /**
     * @return the imageList
     */
    public List<String> getImageList() {
        return imageList;
    }

    /**
     * @param imageList
     *            the imageList to set
     */
    public void setImageList(final List<String> imageList) {
        this.imageList = imageList;
    }

    /**
     * @return the process
     */
    public List<ServiceDetailProgressBean> getProcess() {
        return process;
    }

    /**
     * @param process
     *            the process to set
     */
    public void setProcess(final List<ServiceDetailProgressBean> process) {
        this.process = process;
    }

    /**
     * @return the comment
     */
    public Comment getComment() {
        return comment;
    }

    /**
     * @param comment
     *            the comment to set
     */
    public void setComment(final Comment comment) {
        this.comment = comment;
    }

    public Reply getReply() {
        return reply;
    }

    public void setReply(final Reply reply) {
        this.reply = reply;
    }

    public String getBusinessPhoto() {
        return businessPhoto;
    }

    public void setBusinessPhoto(final String businessPhoto) {
        this.businessPhoto = businessPhoto;
    }

    public String getMerchantmobile() {
        return merchantmobile;
    }

    public void setMerchantmobile(final String merchantmobile) {
        this.merchantmobile = merchantmobile;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(final String company) {
        this.company = company;
    }

    /**
     * @return the enumber
     */
    public String getEnumber() {
        return enumber;
    }

    /**
     * @param enumber
     *            the enumber to set
     */
    public void setEnumber(final String enumber) {
        this.enumber = enumber;
    }

    /**
     * @return the express
     */
    public String getExpress() {
        return express;
    }

    /**
     * @param express
     *            the express to set
     */
    public void setExpress(final String express) {
        this.express = express;
    }

    /**
     * @return the com
     */
    public String getCom() {
        return com;
    }

    /**
     * @param com
     *            the com to set
     */
    public void setCom(final String com) {
        this.com = com;
    }

    /**
     * Builds a bean from one record object. Every key read through getString, getJSONArray or
     * getJSONObject is required. The first missing or mistyped key throws, the catch swallows it,
     * and the bean comes back with the fields set so far and the rest null. This method never
     * returns null and never throws, even when obj is null.
     */
    public static ServiceRecordBean getServiceRecord(final JSONObject obj) {
        ServiceRecordBean serviceRecord = new ServiceRecordBean();

        try {
            // Order matters on failure. A missing key here leaves every later field unset,
            // including sid, images, process, comment and reply.
            serviceRecord.setOrderid(obj.getString("orderid"));
            serviceRecord.setDid(obj.getString("did"));
            serviceRecord.setMid(obj.getString("mid"));
            serviceRecord.setOrderstatus(obj.getString("orderstatus"));
            serviceRecord.setUpdatetime(obj.getString("updatetime"));
            serviceRecord.setDescription(obj.getString("description"));
            serviceRecord.setUserid(obj.getString("userid"));
            serviceRecord.setCreatetime(obj.getString("createtime"));
            serviceRecord.setDemandstatus(obj.getString("demandstatus"));
            serviceRecord.setRemark(obj.getString("remark"));
            serviceRecord.setCity(obj.getString("city"));
            serviceRecord.setEndcity(obj.getString("endcity"));
            serviceRecord.setDemandtime(obj.getString("demandtime"));
            serviceRecord.setEndtime(obj.getString("endtime"));
            serviceRecord.setEndlocation(obj.getString("endlocation"));
            serviceRecord.setBudget(obj.getString("budget"));
            serviceRecord.setPayment(obj.getString("payment"));
            serviceRecord.setPass(obj.getString("pass"));
            serviceRecord.setTimes(obj.getString("times"));
            serviceRecord.setMileage(obj.getString("mileage"));
            serviceRecord.setCategory(obj.getString("category"));
            serviceRecord.setBelong(obj.getString("belong"));
            serviceRecord.setIshandling(obj.getString("ishandling"));
            serviceRecord.setIstodoor(obj.getString("istodoor"));
            serviceRecord.setIsdriver(obj.getString("isdriver"));
            serviceRecord.setCartype(obj.getString("cartype"));
            serviceRecord.setBrandname(obj.getString("brandname"));
            serviceRecord.setModelname(obj.getString("modelname"));
            serviceRecord.setVoice(obj.getString("voice"));
            serviceRecord.setSid(obj.getString("sid"));
            serviceRecord.setServicename(obj.getString("servicename"));
            serviceRecord.setServicetype(obj.getString("servicetype"));
            serviceRecord.setBusinessname(obj.getString("businessname"));
            serviceRecord.setLabel(obj.getString("label"));
            serviceRecord.setServicequality(obj.getString("servicequality"));
            serviceRecord.setIntegrityindex(obj.getString("integrityindex"));
            serviceRecord.setAttitude(obj.getString("attitude"));
            serviceRecord.setLocation(obj.getString("location"));
            serviceRecord.setDetailname(obj.getString("detailname"));
            serviceRecord.setInsure(obj.getString("insure"));
            serviceRecord.setTruck(obj.getString("truck"));

            // Missing "merchantphoto", "merchantmobile" or "company" also stops parsing here.
            serviceRecord.setBusinessPhoto(obj.getString("merchantphoto"));
            serviceRecord.setMerchantmobile(obj.getString("merchantmobile"));
            serviceRecord.setCompany(obj.getString("company"));
            // sid is non-null at this point, because getString throws rather than return null for
            // a missing key. When sid is "1", the keys "enumber", "express" and "com" become
            // required as well.
            if (serviceRecord.getSid().equals(EDBIND_UNCONFIRM)) {
                serviceRecord.setEnumber(obj.getString("enumber"));
                serviceRecord.setExpress(obj.getString("express"));
                serviceRecord.setCom(obj.getString("com"));
            }

            // get throws if "image" is absent. A present value that is not an array, such as a
            // string or JSON null, leaves imageList null without error.
            Object ob = obj.get("image");
            if (ob instanceof JSONArray) {
                List<String> listImage = new ArrayList<String>();
                JSONArray arrayImages = (JSONArray)ob;
                for (int j = 0; j < arrayImages.length(); j++) {
                    listImage.add(arrayImages.getString(j));
                }
                serviceRecord.setImageList(listImage);
            }
            // "process" is required and must be an array. Each element must be an object, or the
            // cast throws ClassCastException, which is also swallowed; process then stays null,
            // and comment and reply are never read.
            List<ServiceDetailProgressBean> proList = new ArrayList<ServiceDetailProgressBean>();
            JSONArray progressArray = obj.getJSONArray("process");
            for (int i = 0; i < progressArray.length(); i++) {
                JSONObject temp = (JSONObject)progressArray.get(i);
                ServiceDetailProgressBean pro = new ServiceDetailProgressBean();
                pro.setContent(temp.getString("content"));
                // The entry shape depends on sid. When sid is "1", the time comes from "addtime"
                // and no images are read, so ImageStringList stays null. Otherwise "createtime"
                // and an "image" array are both required.
                if (!serviceRecord.getSid().equals(EDBIND_UNCONFIRM)) {
                    pro.setCreatetime(temp.getString("createtime"));
                    JSONArray imageArray = temp.getJSONArray("image");
                    List<String> iamgeList = new ArrayList<String>();
                    for (int j = 0; j < imageArray.length(); j++) {
                        // String.valueOf accepts any element type, so a number 12 becomes "12" and
                        // JSON null becomes "null".
                        iamgeList.add(String.valueOf(imageArray.get(j)));
                    }
                    pro.setImageStringList(iamgeList);
                } else {
                    pro.setCreatetime(temp.getString("addtime"));

                }
                // Entries are kept in the order the array gives them.
                proList.add(pro);
            }
            serviceRecord.setProcess(proList);

            // "comment" must be a JSON object. An empty {} leaves comment null. Anything else
            // throws, so reply is not read either.
            JSONObject commentObj = obj.getJSONObject("comment");
            if (commentObj.length() > 0) {

                Comment comment = new Comment();
                comment.setId(commentObj.getString("id"));
                comment.setAttitude(commentObj.getString("attitude"));
                comment.setIntegrityindex(commentObj.getString("integrityindex"));
                comment.setServicequality(commentObj.getString("servicequality"));
                comment.setContent(commentObj.getString("content"));
                comment.setCreatetime(commentObj.getString("createtime"));
                serviceRecord.setComment(comment);

            }
            // "reply" follows the same rule: an empty {} leaves reply null, and a non-object
            // throws.
            JSONObject replyObj = obj.getJSONObject("reply");
            if (replyObj.length() > 0) {

                Reply reply = new Reply();
                reply.setId(replyObj.getString("id"));
                reply.setCreatetime(replyObj.getString("createtime"));
                reply.setBusinessname(replyObj.getString("businessname"));
                reply.setContent(replyObj.getString("content"));
                reply.setPhoto(replyObj.getString("photo"));

                serviceRecord.setReply(reply);
            }

            // Both returns hand back the same object. After a failure it is only partly filled.
            return serviceRecord;
        }
        catch (Exception e) {
        }
        return serviceRecord;
    }

    /**
     * Built only from a non-empty "comment" object. Its six keys are all required, or the whole
     * comment is dropped.
     */
    static class Comment implements Serializable {
        private static final long serialVersionUID = 1L;
        public String id;
        public String servicequality;
        public String integrityindex;
        public String attitude;
        public String createtime;
        public String content;

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * @param id
         *            the id to set
         */
        public void setId(final String id) {
            this.id = id;
        }

        /**
         * @return the servicequality
         */
        public String getServicequality() {
            return servicequality;
        }

        /**
         * @param servicequality
         *            the servicequality to set
         */
        public void setServicequality(final String servicequality) {
            this.servicequality = servicequality;
        }

        /**
         * @return the integrityindex
         */
        public String getIntegrityindex() {
            return integrityindex;
        }

        /**
         * @param integrityindex
         *            the integrityindex to set
         */
        public void setIntegrityindex(final String integrityindex) {
            this.integrityindex = integrityindex;
        }

        /**
         * @return the attitude
         */
        public String getAttitude() {
            return attitude;
        }

        /**
         * @param attitude
         *            the attitude to set
         */
        public void setAttitude(final String attitude) {
            this.attitude = attitude;
        }

        /**
         * @return the createtime
         */
        public String getCreatetime() {
            return createtime;
        }

        /**
         * @param createtime
         *            the createtime to set
         */
        public void setCreatetime(final String createtime) {
            this.createtime = createtime;
        }

        /**
         * @return the content
         */
        public String getContent() {
            return content;
        }

        /**
         * @param content
         *            the content to set
         */
        public void setContent(final String content) {
            this.content = content;
        }

    }

    /**
     * Built only from a non-empty "reply" object. The keys id, createtime, businessname, content
     * and photo are all required, or the whole reply is dropped.
     */
    static class Reply implements Serializable {

        private static final long serialVersionUID = 1L;
        public String id;
        public String content;
        public String createtime;
        public String businessname;
        public String photo;

        /**
         * @return the id
         */
        public String getId() {
            return id;
        }

        /**
         * @param id
         *            the id to set
         */
        public void setId(final String id) {
            this.id = id;
        }

        /**
         * @return the content
         */
        public String getContent() {
            return content;
        }

        /**
         * @param content
         *            the content to set
         */
        public void setContent(final String content) {
            this.content = content;
        }

        /**
         * @return the createtime
         */
        public String getCreatetime() {
            return createtime;
        }

        /**
         * @param createtime
         *            the createtime to set
         */
        public void setCreatetime(final String createtime) {
            this.createtime = createtime;
        }

        /**
         * @return the businessname
         */
        public String getBusinessname() {
            return businessname;
        }

        /**
         * @param businessname
         *            the businessname to set
         */
        public void setBusinessname(final String businessname) {
            this.businessname = businessname;
        }

        /**
         * @return the photo
         */
        public String getPhoto() {
            return photo;
        }

        /**
         * @param photo
         *            the photo to set
         */
        public void setPhoto(final String photo) {
            this.photo = photo;
        }

    }

    /**
     * One entry of the record's process list. When sid is "1", createtime holds the "addtime"
     * value.
     */
    public static class ServiceDetailProgressBean implements Serializable {
        private static final long serialVersionUID = 1L;
        public String content;
        public String createtime;
        /**
         * The name starts with a capital letter, and the accessors are getImageStringList and
         * setImageStringList. It stays null when sid is "1".
         */
        public List<String> ImageStringList;

        /**
         * @return the content
         */
        public String getContent() {
            return content;
        }

        /**
         * @param content
         *            the content to set
         */
        public void setContent(final String content) {
            this.content = content;
        }

        /**
         * @return the createtime
         */
        public String getCreatetime() {
            return createtime;
        }

        /**
         * @param createtime
         *            the createtime to set
         */
        public void setCreatetime(final String createtime) {
            this.createtime = createtime;
        }

        /**
         * @return the imageStringList
         */
        public List<String> getImageStringList() {
            return ImageStringList;
        }

        /**
         * @param imageStringList
         *            the imageStringList to set
         */
        public void setImageStringList(final List<String> imageStringList) {
            ImageStringList = imageStringList;
        }

    }

}
