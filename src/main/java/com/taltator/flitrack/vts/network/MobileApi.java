/*
 * Retrofit interface for the fleet server. All but one method post a form-encoded body to the
 * mobileservice path, where the method field names the server operation and the other fields are
 * its arguments. Observable and Single returns run when subscribed, through ApiClient's RxJava2
 * call adapter; Call returns run only when executed or enqueued. Typed replies use the generic
 * ApiResponse envelope, while many others use AppConfigResponse and leave DATA as raw JSON
 * objects. The server matches field keys exactly, and their casing differs between methods.
 */
package com.taltator.flitrack.vts.network;

import io.reactivex.Observable;
import io.reactivex.Single;

import com.taltator.flitrack.vts.model.CommandRecord;
import com.taltator.flitrack.vts.model.TravelSummaryItem;
import com.taltator.flitrack.vts.model.DriverInfo;
import com.taltator.flitrack.vts.model.Poi;
import com.taltator.flitrack.vts.model.PortTripData;
import com.taltator.flitrack.vts.model.PortDetails;
import com.taltator.flitrack.vts.model.StopDetailItem;
import com.taltator.flitrack.vts.model.VehicleServiceItem;
import com.taltator.flitrack.vts.model.FuelRecord;
import com.taltator.flitrack.vts.model.VehicleSpeedInfo;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MobileApi {

    /**
     * Emits an ApiResponse whose DATA parses into FuelRecord items. The vehicle id is a primitive
     * int and is always sent, while a null user or date string drops its field from the form.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Observable<ApiResponse<ArrayList<FuelRecord>>> getChartData(@Field("method") String method,
                                                                    @Field("VehicleId") int vehicleId,
                                                                    @Field("UserId") String userId,
                                                                    @Field("FromDate") String from,
                                                                    @Field("ToDate") String to);

    /**
     * Latitude, longitude and range are boxed, so a null value leaves that field out of the body
     * instead of sending a number. Results parse as Poi items.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Observable<ApiResponse<ArrayList<Poi>>> getPoiInRange(@Field("method") String method,
                                                                   @Field("UserId") String userId,
                                                                   @Field("Latitude") Double latitude,
                                                                   @Field("Longitude") Double longitude,
                                                                   @Field("Range") Integer range);

    /**
     * Uses lower-case keys such as userId and fromDate, unlike getChartData. Company, branch and
     * group go as strings, so callers format any numeric ids themselves.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Observable<ApiResponse<ArrayList<TravelSummaryItem>>> getTravelSummary(@Field("method") String method,
                                                                  @Field("userId") String userId,
                                                                  @Field("fromDate") String fromDate,
                                                                  @Field("toDate") String toDate,
                                                                  @Field("companyId") String companyId,
                                                                  @Field("branchId") String branchId,
                                                                  @Field("groupId") String groupId);

    /**
     * The only method that posts to the data path instead of mobileservice. It sends a single data
     * field and no method field, and the reply body is read through the Gson converter as a
     * String.
     */
    @FormUrlEncoded
    @POST("data")
    Single<String> fetchData(@Field("data") String data);

    /**
     * UserId is an int, but the vehicleId key takes a string parameter named vehicleIds. The
     * Single emits one ApiResponse of PortTripData items or an error.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Single<ApiResponse<ArrayList<PortTripData>>> getDigitalPortSummary(@Field("method") String method,
                                                          @Field("UserId") int userId,
                                                          @Field("fromDate") String fromDate,
                                                          @Field("toDate") String toDate,
                                                          @Field("vehicleId") String vehicleIds,
                                                          @Field("ProjectId") String projectId);

    /**
     * Same envelope as the summary call, but the vehicle key is vehicle_id with an underscore and
     * PropertyId is added. Keys must keep this exact spelling.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Single<ApiResponse<ArrayList<PortDetails>>> getDigitalPortDetails(@Field("method") String method,
                                                                   @Field("UserId") int userId,
                                                                   @Field("vehicle_id") String vehicleIds,
                                                                   @Field("PropertyId") String propertyId,
                                                                   @Field("fromDate") String fromDate,
                                                                   @Field("toDate") String toDate,
                                                                   @Field("ProjectId") String projectId);

    /**
     * The boolean is posted under Default as the text true or false.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Single<ApiResponse<ArrayList<DriverInfo>>> getDriverInfo(@Field("method") String method,
                                                            @Field("UserId") int userId,
                                                            @Field("Default") boolean isDefault);

    /**
     * Returns a Call, so nothing is sent until the caller executes or enqueues it; the reply's
     * DATA stays raw.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getVtsTheme(@Field("method") String method,
                                              @Field("reseller_id") int resellerId);

    /**
     * All three ids are primitive ints, so a caller without a value sends zero rather than
     * omitting the field.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getUsers(@Field("method") String method,
                                                   @Field("reseller_id") int resellerId,
                                                   @Field("company_id") int companyId,
                                                   @Field("branch_id") int branchId);

    /**
     * Sends company, branch, user login, vehicle and device details together in one request.
     * portdata is a single string, so the caller must serialize any structured port list first.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> setAddDeviceData(
            @Field("method") String method,
            @Field("resellerId") int resellerId,
            @Field("companyId") int companyId,
            @Field("companyName") String companyName,
            @Field("branchId") int branchId,
            @Field("branchName") String branchName,
            @Field("UserId") int userId,
            @Field("LoginId") String loginId,
            @Field("Pwd") String pwd,
            @Field("MobileNumber") String mobileNumber,
            @Field("ThemeId") int themeId,
            @Field("UserGroupId") int userGroupId,
            @Field("VehicleNumber") String vehicleNumber,
            @Field("VehicleModelId") int vehicleModelId,
            @Field("SimNumber") String simNumber,
            @Field("ImeiNo") String imeiNo,
            @Field("DeviceModelId") int deviceModelId,
            @Field("UserName") String userName,
            @Field("ExpiryDate") String expiryDate,
            @Field("portdata") String portData
    );

    /**
     * Unlike setAddDeviceData, every argument is a String and keys are lower camel case, with
     * port_data instead of portdata, so the two methods cannot share field names.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> editGpsDevice(
            @Field("method") String method,
            @Field("resellerId") String resellerId,
            @Field("userId") String userId,
            @Field("gpsDeviceId") String gpsDeviceId,
            @Field("companyId") String companyId,
            @Field("locationId") String locationId,
            @Field("deviceName") String deviceName,
            @Field("simNumber") String simNumber,
            @Field("imeiNo") String imeiNo,
            @Field("deviceModelId") String deviceModelId,
            @Field("vehicleId") String vehicleId,
            @Field("userName") String userName,
            @Field("port_data") String portData
    );

    /**
     * Sends only the method and the activationkey field.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getConnectStatus(
            @Field("method") String method,
            @Field("activationkey") String activateKey
    );

    /**
     * Mixes snake-case keys with a String user id and an int reseller id.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getDeviceFormData(
            @Field("method") String method,
            @Field("user_id") String userId,
            @Field("reseller_id") int resellerId
    );

    /**
     * vehicleId and range are primitive ints and always sent, unlike the boxed values in
     * getPoiInRange.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getFindNearByData(@Field("method") String method,
                                              @Field("UserId") String userId,
                                              @Field("vehicleId") int vehicleId,
                                              @Field("range") int range);

    /**
     * Parses into the ApiResponse class from the data package, not the generic one in this
     * package. Datetime is a long posted as its decimal digits, and the message argument goes
     * under the Information key.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<com.taltator.flitrack.vts.data.ApiResponse> addTrip(@Field("method") String method,
                                                   @Field("UserId") String userId,
                                                   @Field("VehicleId") int vehicleId,
                                                   @Field("Datetime") long datetime,
                                                   @Field("Information") String message);

    /**
     * Posts user, vehicle and date range; the reply keeps DATA as JsonObject items for the caller
     * to convert.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getPlayBackData(@Field("method") String method,
                                              @Field("userId") String userId,
                                              @Field("vehicleId") int vehicleId,
                                              @Field("fromDate") String fromDate,
                                              @Field("toDate") String toDate);

    /**
     * Posts the caller's DataFor value with the user id; the reply's DATA stays raw.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchDataFor(@Field("method") String method,
                                         @Field("userId") String userId,
                                         @Field("DataFor") String dataFor);

    /**
     * Sends the device IMEI, app name and the same FCMKEY field that login posts, but no user id.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> doLogout(@Field("method") String method,
                                             @Field("MobileIMEI") String imei,
                                             @Field("AppName") String appName,
                                             @Field("FCMKEY") String fcmToken);

    /**
     * vehicleId is a String here, so callers pass it already formatted.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getReportData(@Field("method") String method,
                                           @Field("userId") String userId,
                                           @Field("fromDate") String fromDate,
                                           @Field("toDate") String toDate,
                                           @Field("vehicleId") String vehicleId);

    /**
     * Filter keys are single words such as company and vehicle, rather than the companyId style
     * used elsewhere.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getLiveTrackingData(@Field("method") String method,
                                               @Field("UserId") String userId,
                                               @Field("company") String company,
                                               @Field("group") String group,
                                               @Field("vehicle") String vehicle,
                                               @Field("branch") String branch);

    /**
     * Carries nine fields, including callFrom. The signature lists branchId last, and the order
     * does not matter in a form body.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getStoppageSummary(@Field("method") String method,
                                                @Field("userId") String userId,
                                                @Field("fromDate") String fromDate,
                                                @Field("toDate") String toDate,
                                                @Field("vehicleId") String vehicleId,
                                                @Field("companyId") String companyId,
                                                @Field("groupId") String groupId,
                                                @Field("callFrom") String callFrom,
                                                @Field("branchId") String branchId);

    /**
     * Posts credentials together with device and app details. insert_fcm and islicence are sent as
     * true or false text, and a null string argument such as project_id is left out of the body.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> login(
            @Field("method") String method,
            @Field("UserName") String userName,
            @Field("Password") String password,
            @Field("FCMKEY") String fcmKey,
            @Field("MobileIMEI") String imei,
            @Field("version") String version,
            @Field("package") String pkg,
            @Field("devicetype") String deviceType,
            @Field("insert_fcm") boolean insertFcm,
            @Field("islicence") boolean isLicence,
            @Field("project_id") String projectId
    );

    /**
     * The temperature flag is a primitive boolean, so it is always present in the form.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getDashboardData(@Field("method") String method,
                                         @Field("UserId") String userId,
                                         @Field("status") String status,
                                         @Field("temperature") boolean temperature);

    /**
     * Takes the same fields as getDashboardData plus AppName.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> updateStatusWithApp(@Field("method") String method,
                                                @Field("UserId") String userId,
                                                @Field("status") String status,
                                                @Field("temperature") boolean temperature,
                                                @Field("AppName") String app);

    /**
     * Returns a Single rather than a Call, so the request runs on subscription and emits one
     * AppConfigResponse or an error. The user key here is all lower case: userid.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Single<AppConfigResponse> getToolTipData(@Field("method") String method,
                                            @Field("userid") String userId,
                                            @Field("vehicleId") String vehicleId,
                                            @Field("AppName") String app);

    /**
     * Takes only the reseller id, sent as an int.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getGpsDeviceModel(@Field("method") String method,
                                                 @Field("reseller_id") int resellerId);

    /**
     * Posts just the method and userId.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getGeofenceData(@Field("method") String method,
                                             @Field("userId") String userId);

    /**
     * Like addTrip, parses into the data-package ApiResponse and uses the same UserId and
     * VehicleId keys.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<com.taltator.flitrack.vts.data.ApiResponse> getTrip(@Field("method") String method,
                                                    @Field("UserId") String userId,
                                                    @Field("VehicleId") int vehicleId);

    /**
     * Takes the same fields and keys as getPlayBackData, with lower-case userId.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getTravelDetail(@Field("method") String method,
                                                      @Field("userId") String userId,
                                                      @Field("vehicleId") int vehicleId,
                                                      @Field("fromDate") String fromDate,
                                                      @Field("toDate") String toDate);

    /**
     * reseller_id is a String here, while getVtsTheme and getUsers send an int. The posted text
     * matches only if the string holds plain digits.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getCompany(@Field("method") String method,
                                                @Field("userId") String userId,
                                                @Field("reseller_id") String resellerId);

    /**
     * Filters use snake-case keys; a null filter string is left out of the form rather than sent
     * empty.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getAllVehicles(@Field("method") String method,
                                                @Field("user_id") String userId,
                                                @Field("company_id") String companyId,
                                                @Field("group_id") String groupId,
                                                @Field("branch_id") String branchId);

    /**
     * The parameter is named vehicleIds but is a single int under the vehicleId key. The Single
     * emits StopDetailItem items inside ApiResponse.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Single<ApiResponse<ArrayList<StopDetailItem>>> getStopDetailSummary(@Field("method") String method,
                                                               @Field("userId") String userId,
                                                               @Field("vehicleId") int vehicleIds,
                                                               @Field("fromDate") String fromDate,
                                                               @Field("toDate") String toDate);

    /**
     * Takes a company id as an int and nothing else besides method.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getLocation(@Field("method") String method,
                                             @Field("company_id") int companyId);

    /**
     * Posts user_id in snake case, matching getDeviceFormData.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getGpsDeviceList(@Field("method") String method,
                                          @Field("user_id") String userId);

    /**
     * Sends the user's language code; the AppConfigResponse reply also carries LNGCODE and LNGMSG
     * fields callers can read.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> setUserLanguage(@Field("method") String method,
                                                  @Field("UserId") String userId,
                                                  @Field("LanguageCode") String languageCode);

    /**
     * Posts the user id with company and branch strings.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getGroups(@Field("method") String method,
                                                @Field("userId") String userId,
                                                @Field("companyId") String companyId,
                                                @Field("branchId") String branchId);

    /**
     * Sends user id, user name, and the old and new passwords in one form.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> changePassword(@Field("method") String method,
                                           @Field("user_id") String userId,
                                           @Field("user_name") String userName,
                                           @Field("old_password") String oldPassword,
                                           @Field("new_password") String newPassword);

    /**
     * Takes the device model id as a String, whereas setAddDeviceData sends DeviceModelId as an
     * int.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getPortSpecification(@Field("method") String method,
                                             @Field("device_model_id") String deviceModelId);

    /**
     * Takes the same arguments as getTravelDetail, but UserId is capitalized, so the two keys are
     * not interchangeable.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getTravelDetailSummary(@Field("method") String method,
                                                 @Field("UserId") String userId,
                                                 @Field("vehicleId") int vehicleId,
                                                 @Field("fromDate") String fromDate,
                                                 @Field("toDate") String toDate);

    /**
     * Uses capitalized UserId and CompanyId, unlike the camel-case keys in getGroups.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getBranches(@Field("method") String method,
                                                 @Field("UserId") String userId,
                                                 @Field("CompanyId") String companyId);

    /**
     * Posts a setting name and its value as two strings, with the user id under a lower-case
     * userid key.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> setMobileSetting(@Field("method") String method,
                                            @Field("userid") String userId,
                                            @Field("field") String field,
                                            @Field("value") String value);

    /**
     * DATA parses into a single VehicleSpeedInfo object here, not a list as in the other typed
     * envelopes.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Single<ApiResponse<VehicleSpeedInfo>> fetchVehicleSpeedInfo(@Field("method") String method,
                                                          @Field("UserId") String userId,
                                                          @Field("VehicleId") String vehicleId);

    /**
     * Takes only method and UserId.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getVehicleList(@Field("method") String method,
                                             @Field("UserId") String userId);

    /**
     * Posts a user id with a date range and no vehicle filter.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> getRfIdData(@Field("method") String method,
                                              @Field("UserId") String userId,
                                              @Field("fromDate") String fromDate,
                                              @Field("toDate") String toDate);

    /**
     * Returns an Observable of ApiResponse holding VehicleServiceItem entries, sent on
     * subscription.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Observable<ApiResponse<ArrayList<VehicleServiceItem>>> getVehicleService(@Field("method") String method,
                                                                 @Field("UserId") String userId
    );

    /**
     * DATA parses into CommandRecord items, and the For value is posted as given alongside user
     * and vehicle ids.
     */
    @FormUrlEncoded
    @POST("mobileservice")
    Single<ApiResponse<ArrayList<CommandRecord>>> fetchVehicleAlerts(@Field("method") String method,
                                                                @Field("UserId") String userId,
                                                                @Field("VehicleId") String vehicleId,
                                                                @Field("For") String forType
    );
}
