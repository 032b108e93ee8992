// Stand-in for the traffic-source SDK's install-call answer (com.ufoto.trafficsource.net.SocialMediaInfo); the app reads none of its fields.
package com.ufoto.trafficsource.net

class SocialMediaInfo
