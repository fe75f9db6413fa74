/*
 * Builds the command strings sent to the device. These are either query-style paths, such as
 * "delete?path=1:/" followed by a name, or bare command names such as "snapshot". Folder and file
 * names are inserted as given, with no escaping.
 */
package com.ixtabex.app.flow.device.api2.network

class CommandSource {
    companion object {

        /**
         * Example: folder "DCIM" and file "a.jpg" give "delete?path=1:/DCIM/a.jpg".
         */
        fun deleteFileInFolder(folderName: String, fileName: String): String {
            return "delete?path=1:/${folderName}/${fileName}"
        }

        fun downloadFileInFolder(folderName: String, fileName: String): String {
            return "download?path=1:/${folderName}/${fileName}"
        }

        fun deleteFolder(folderName: String): String {
            return "delete?path=1:/$folderName"
        }

        /**
         * Appends the folder name directly to the root listing with no slash in between, so
         * "media" gives "ls?path=1:/media".
         */
        fun listFolder(folderName: String): String {
            return "${CommandSource.listRoot()}$folderName"
        }

        fun deleteFile(fileName: String): String {
            return "delete?path=1:/$fileName"
        }

        fun downloadFile(fileName: String): String = "download?path=1:/$fileName"

        /**
         * Example: 5000 gives "setStatusPort?newValue=5000".
         */
        @JvmStatic
        fun setStatusPort(newValue: Int): String = "setStatusPort?newValue=$newValue"

        fun stopOperation(): String = "stop_operation"

        fun format(): String = "format"

        @JvmStatic
        fun getDeviceInfo(): String = "getDeviceInfo"

        fun listRoot(): String = "ls?path=1:/"

        @JvmStatic
        fun getParams(): String = "getParams"

        @JvmStatic
        fun events(): String = "Events"

        @JvmStatic
        fun firmwareUpdate(): String = "fw_update"

        fun startVideo(): String = "start_video"

        fun stopVideo(): String = "stop_video"

        /**
         * The off and on variants differ only in newValue, 0 versus 1.
         */
        fun setRecordModeOff(): String = "setRecMode?newValue=0"

        fun setRecordModeOn(): String = "setRecMode?newValue=1"

        fun snapshot(): String = "snapshot"
    }

}
