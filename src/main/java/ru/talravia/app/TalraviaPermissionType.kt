package ru.talravia.app

// EN: Defines Talravia permission type for the Talravia Android app.
// RU: Определяет тип системного разрешения, который запрашивает приложение.
enum class TalraviaPermissionType {
    Camera, Microphone, Location, Contacts, CameraAndMicrophone
}
