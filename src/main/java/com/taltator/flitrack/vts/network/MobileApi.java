package com.taltator.flitrack.vts.network;

import a.a.e_2;
import a.a.i;

import com.taltator.flitrack.vts.model.CommandRecord;
import com.taltator.flitrack.vts.model.CompanyReport;
import com.taltator.flitrack.vts.model.DriverInfo;
import com.taltator.flitrack.vts.model.NearbyVehicle;
import com.taltator.flitrack.vts.model.PortTripData;
import com.taltator.flitrack.vts.model.PropertyRecord;
import com.taltator.flitrack.vts.model.VehicleEvent;
import com.taltator.flitrack.vts.model.VehicleGroup;
import com.taltator.flitrack.vts.model.VehicleHistory;
import com.taltator.flitrack.vts.model.VehicleSpeedInfo;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MobileApi {

    @FormUrlEncoded
    @POST("mobileservice")
    e_2<ApiResponse<ArrayList<VehicleHistory>>> fetchVehicleHistory(@Field("method") String method,
                                                                    @Field("VehicleId") int vehicleId,
                                                                    @Field("UserId") String userId,
                                                                    @Field("FromDate") String from,
                                                                    @Field("ToDate") String to);

    @FormUrlEncoded
    @POST("mobileservice")
    e_2<ApiResponse<ArrayList<NearbyVehicle>>> fetchNearbyVehicles(@Field("method") String method,
                                                                   @Field("UserId") String userId,
                                                                   @Field("Latitude") Double latitude,
                                                                   @Field("Longitude") Double longitude,
                                                                   @Field("Range") Integer range);

    @FormUrlEncoded
    @POST("mobileservice")
    e_2<ApiResponse<ArrayList<CompanyReport>>> fetchCompanyReport(@Field("method") String method,
                                                                  @Field("userId") String userId,
                                                                  @Field("fromDate") String fromDate,
                                                                  @Field("toDate") String toDate,
                                                                  @Field("companyId") String companyId,
                                                                  @Field("branchId") String branchId,
                                                                  @Field("groupId") String groupId);

    @FormUrlEncoded
    @POST("data")
    i<String> fetchData(@Field("data") String data);

    @FormUrlEncoded
    @POST("mobileservice")
    i<ApiResponse<ArrayList<PortTripData>>> fetchTripList(@Field("method") String method,
                                                          @Field("UserId") int userId,
                                                          @Field("fromDate") String fromDate,
                                                          @Field("toDate") String toDate,
                                                          @Field("vehicleId") String vehicleIds,
                                                          @Field("ProjectId") String projectId);

    @FormUrlEncoded
    @POST("mobileservice")
    i<ApiResponse<ArrayList<PropertyRecord>>> fetchPropertyRecords(@Field("method") String method,
                                                                   @Field("UserId") int userId,
                                                                   @Field("vehicle_id") String vehicleIds,
                                                                   @Field("PropertyId") String propertyId,
                                                                   @Field("fromDate") String fromDate,
                                                                   @Field("toDate") String toDate,
                                                                   @Field("ProjectId") String projectId);

    @FormUrlEncoded
    @POST("mobileservice")
    i<ApiResponse<ArrayList<DriverInfo>>> fetchUserDefaults(@Field("method") String method,
                                                            @Field("UserId") int userId,
                                                            @Field("Default") boolean isDefault);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchResellerInfo(@Field("method") String method,
                                              @Field("reseller_id") int resellerId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchCompanyBranchInfo(@Field("method") String method,
                                                   @Field("reseller_id") int resellerId,
                                                   @Field("company_id") int companyId,
                                                   @Field("branch_id") int branchId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> registerDevice(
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

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> updateDevice(
            @Field("method") String method,
            @Field("resellerId") int resellerId,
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

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> activateLicense(
            @Field("method") String method,
            @Field("activationkey") String activateKey
    );

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchUserResellers(
            @Field("method") String method,
            @Field("user_id") String userId,
            @Field("reseller_id") int resellerId
    );

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchVehicleRange(@Field("method") String method,
                                              @Field("UserId") String userId,
                                              @Field("vehicleId") int vehicleId,
                                              @Field("range") int range);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> saveVehicleInformation(@Field("method") String method,
                                                   @Field("UserId") String userId,
                                                   @Field("VehicleId") int vehicleId,
                                                   @Field("Datetime") long datetime,
                                                   @Field("Information") String message);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchVehicleTrack(@Field("method") String method,
                                              @Field("userId") String userId,
                                              @Field("vehicleId") int vehicleId,
                                              @Field("fromDate") String fromDate,
                                              @Field("toDate") String toDate);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchDataFor(@Field("method") String method,
                                         @Field("userId") String userId,
                                         @Field("DataFor") String dataFor);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> registerFcmToken(@Field("method") String method,
                                             @Field("MobileIMEI") String imei,
                                             @Field("AppName") String appName,
                                             @Field("FCMKEY") String fcmToken);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchMobileLog(@Field("method") String method,
                                           @Field("userId") String userId,
                                           @Field("fromDate") String fromDate,
                                           @Field("toDate") String toDate,
                                           @Field("vehicleId") String vehicleId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchCompanyGroups(@Field("method") String method,
                                               @Field("UserId") String userId,
                                               @Field("company") String company,
                                               @Field("group") String group,
                                               @Field("vehicle") String vehicle,
                                               @Field("branch") String branch);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchVehicleDetails(@Field("method") String method,
                                                @Field("userId") String userId,
                                                @Field("fromDate") String fromDate,
                                                @Field("toDate") String toDate,
                                                @Field("vehicleId") String vehicleId,
                                                @Field("companyId") String companyId,
                                                @Field("groupId") String groupId,
                                                @Field("callFrom") String callFrom,
                                                @Field("branchId") String branchId);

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

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> updateStatus(@Field("method") String method,
                                         @Field("UserId") String userId,
                                         @Field("status") String status,
                                         @Field("temperature") boolean temperature);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> updateStatusWithApp(@Field("method") String method,
                                                @Field("UserId") String userId,
                                                @Field("status") String status,
                                                @Field("temperature") boolean temperature,
                                                @Field("AppName") String app);

    @FormUrlEncoded
    @POST("mobileservice")
    i<AppConfigResponse> fetchVehicleStatus(@Field("method") String method,
                                            @Field("userid") String userId,
                                            @Field("vehicleId") String vehicleId,
                                            @Field("AppName") String app);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchResellerDetails(@Field("method") String method,
                                                 @Field("reseller_id") int resellerId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchUserDetails(@Field("method") String method,
                                             @Field("userId") String userId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchVehicleDetailsById(@Field("method") String method,
                                                    @Field("UserId") String userId,
                                                    @Field("VehicleId") int vehicleId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchVehicleHistoryByDate(@Field("method") String method,
                                                      @Field("userId") String userId,
                                                      @Field("vehicleId") int vehicleId,
                                                      @Field("fromDate") String fromDate,
                                                      @Field("toDate") String toDate);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchResellerByUser(@Field("method") String method,
                                                @Field("userId") String userId,
                                                @Field("reseller_id") String resellerId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchCompanyBranches(@Field("method") String method,
                                                @Field("user_id") String userId,
                                                @Field("company_id") String companyId,
                                                @Field("group_id") String groupId,
                                                @Field("branch_id") String branchId);

    @FormUrlEncoded
    @POST("mobileservice")
    i<ApiResponse<ArrayList<VehicleEvent>>> fetchVehicleEvents(@Field("method") String method,
                                                               @Field("userId") String userId,
                                                               @Field("vehicleId") int vehicleIds,
                                                               @Field("fromDate") String fromDate,
                                                               @Field("toDate") String toDate);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchCompanyInfo(@Field("method") String method,
                                             @Field("company_id") int companyId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchUserInfo(@Field("method") String method,
                                          @Field("user_id") String userId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchLanguageMessages(@Field("method") String method,
                                                  @Field("UserId") String userId,
                                                  @Field("LanguageCode") String languageCode);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchBranchVehicles(@Field("method") String method,
                                                @Field("userId") String userId,
                                                @Field("companyId") String companyId,
                                                @Field("branchId") String branchId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> changePassword(@Field("method") String method,
                                           @Field("user_id") String userId,
                                           @Field("user_name") String userName,
                                           @Field("old_password") String oldPassword,
                                           @Field("new_password") String newPassword);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchDeviceModel(@Field("method") String method,
                                             @Field("device_model_id") String deviceModelId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchVehicleActivity(@Field("method") String method,
                                                 @Field("UserId") String userId,
                                                 @Field("vehicleId") int vehicleId,
                                                 @Field("fromDate") String fromDate,
                                                 @Field("toDate") String toDate);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchCompanyVehicles(@Field("method") String method,
                                                 @Field("UserId") String userId,
                                                 @Field("CompanyId") String companyId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> updateUserField(@Field("method") String method,
                                            @Field("userid") String userId,
                                            @Field("field") String field,
                                            @Field("value") String value);

    @FormUrlEncoded
    @POST("mobileservice")
    i<ApiResponse<VehicleSpeedInfo>> fetchVehicleSpeedInfo(@Field("method") String method,
                                                          @Field("UserId") String userId,
                                                          @Field("VehicleId") String vehicleId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchUserProfile(@Field("method") String method,
                                             @Field("UserId") String userId);

    @FormUrlEncoded
    @POST("mobileservice")
    Call<AppConfigResponse> fetchUserActivity(@Field("method") String method,
                                              @Field("UserId") String userId,
                                              @Field("fromDate") String fromDate,
                                              @Field("toDate") String toDate);

    @FormUrlEncoded
    @POST("mobileservice")
    e_2<ApiResponse<ArrayList<VehicleGroup>>> fetchVehicleGroups(@Field("method") String method,
                                                                 @Field("UserId") String userId
    );

    @FormUrlEncoded
    @POST("mobileservice")
    i<ApiResponse<ArrayList<CommandRecord>>> fetchVehicleAlerts(@Field("method") String method,
                                                                @Field("UserId") String userId,
                                                                @Field("VehicleId") String vehicleId,
                                                                @Field("For") String forType
    );
}
